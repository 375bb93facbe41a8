PAF.HDR.START;
PAF.TYPE        "Acquisition Data";
PAF.ID          "1002";
PAF.NAME        "1002.adp";
PAF.DESC        "Acquisition data of observation 1002";
PAF.HDR.END;
TEL.TARG.NAME   "Eta Carinae";
TEL.TARG.ALPHA  104459.400;
TEL.TARG.DELTA  -594103.000;
