PAF.HDR.START;
PAF.TYPE        "Acquisition Data";
PAF.ID          "1000-1";
PAF.NAME        "1000-1.adp";
PAF.DESC        "Acquisition data of observation 1000";
PAF.CHCK.CHECKSUM "580544126";
PAF.HDR.END;
# filler HFHCKKC@@@ (sets the checksum)
TEL.TARG.NAME   "Eta Carinae";
TEL.TARG.ALPHA  104459.400;
TEL.TARG.DELTA  -594103.000;
