package org.renvivel.ohs.instruments;

/**
 *
 * This class provides methods to calculate operational overheads that may be
 * dependent on template sequencing.
 * Currently it is used to calculate delays due to filter wheel movements,
 * changes of optical components,and template changes.
 */






public class ModeChangeOverhead {

	private final String cvsid = "$Id: ModeChangeOverhead.java,v 1.18 2003/07/03 08:49:49 devuser Exp $ "+
	                     "$Revision: 1.18 $ $Date: 2003/07/03 08:49:49 $ $Author: devuser $ ";             
	
	



    /**
     * This method is used to calculate the downtime necessary to reset
	 * the instrument when changing template.
     *
     * @return the overhead, 0 if there is no previous template
     */
	         
    public static int templateChangeTime(TemplateSignature prevTs_, TemplateSignature thisTs_){	   
        
        /* Just a static dispatch */
     // Specific overheads may be defined for each instrument.
        
        
        if(prevTs_ == null)
            return 0;
        
        // thisTs_ must be non-null whenever prevTs_ is. The instrument comes from the new
        // signature here but from the previous one in procModeChangeTime.
        String insName_ = thisTs_.getInstrumentName();
        
            
        if(insName_.equals("FORS1") || insName_.equals("FORS2") )
            return  40;    
        if(insName_.equals("ISAAC")   || insName_.equals("SOFI") || insName_.equals("UVES"))
            return 60;    
        if(insName_.equals("WFI"))                       
            return 30;
        // Unlisted instruments get no template change overhead.
        return 0;
    }   
    

    
    
    
    /**
     * Overhead between two consecutive signatures, chosen by the instrument of prevTs_; only
     * VIMOS, EMMI and WFI can give a non-zero value.
     */
    public static int procModeChangeTime(TemplateSignature prevTs_, TemplateSignature thisTs_){
    
        int finMin = 0;

		// Without a previous signature there is no overhead
		if(prevTs_ == null){
			return 0;
		}

		// optical components of the previously processed signature
		String prevFilt1 = null;
		String prevFilt2 = null;
		String prevGris1 = null;
		String prevGris2 = null;
		String prevSlit1 = null;
		String prevSlit2 = null;
    	
    	String insName=prevTs_.getInstrumentName();

		
		
		
		//The VIMOS Instrument overhead is given as a function of the grism and filter change;
		//it is calculated by the templateSignature.
		
		if(insName.equals("VIMOS")){
			
			int res = 0;
			
		    String prevGrism=prevTs_.getParameterValue("INS.GRIS.NAME");
		    String newGrism=thisTs_.getParameterValue("INS.GRIS.NAME");
		    String prevFilter=prevTs_.getParameterValue("INS.FILT.NAME");
		    String newFilter=thisTs_.getParameterValue("INS.FILT.NAME");
		    boolean grismChanged = false;

			// A change counts only when both values are non-empty and differ. A filter change
			// alone still calls getGrismOverhead, with grismChanged false.
			if (prevGrism.length()>0&&newGrism.length()>0&&!prevGrism.equals(newGrism)){
				grismChanged = true;
			}
			
			if ((prevFilter.length()>0&&newFilter.length()>0&&!prevFilter.equals(newFilter))||grismChanged){
                    		
				res=TemplateSignature.getGrismOverhead(prevTs_.getTemplateName(),grismChanged);
				
			}
			
			return res;
			

		}
			
        
		
		if( insName.equals("EMMI")){
			
			// Two passes: pass 0 reads the previous signature, pass 1 the new one, and the prev*
			// variables carry pass 0's components into pass 1. Each pass adds the 45+60 base, so
			// with no grism or slit in either signature the result is 210.
			for (int i=0;i<2;i++){
				// get the right signature
			 String _filt1 = null;
			 String _filt2 = null;
			 
			 String _gris1 = null;
			 String _gris2= null;
			 String _slit1 = null;
			 String _slit2 = null;
			 TemplateSignature currTs = null;
			 Parameter instr[]=null;
			 
			 if(i==0){
            	 currTs=prevTs_;
            	 instr=currTs.getParamList();
			 } else {
            	 currTs=thisTs_;
            	 instr=currTs.getParamList();
			 }

			 for (int p=0; p<instr.length;p++){
				 // Names are matched by substring, so any parameter containing "FILT1" counts; if
				 // several match, the last in the list wins.
				 if (instr[p].getParameterName().indexOf("FILT1")!=-1)
				   _filt1 =instr[p].getValue();
				 if (instr[p].getParameterName().indexOf("FILT2")!=-1)
				   _filt2 =instr[p].getValue();
				 if (instr[p].getParameterName().indexOf("GRIS1")!=-1)
				   _gris1 =instr[p].getValue();
				 if (instr[p].getParameterName().indexOf("GRIS2")!=-1)
				   _gris2 =instr[p].getValue();
				 if (instr[p].getParameterName().indexOf("SLIT1")!=-1)
				   _slit1 =instr[p].getValue();
				 if (instr[p].getParameterName().indexOf("SLIT2")!=-1)
				   _slit2 =instr[p].getValue();
			 }
			 
			 currTs.getMode();
			 {
				 
			 
			 // Overhead calculation here

			 // Base overhead
			 finMin+=45+60;    

			 // if grism was used and not available previously add a cold start
			 if (_gris1!=null){
				 if (prevGris1==null){
					 // Cold restart
					 finMin+=60;
				 }
			 } else if (_gris2!=null){
				 if (prevGris2==null){
					 // Cold restart
					 finMin+=60;
				 }
			 } else if ((prevGris1!=null)||(prevGris2!=null)){
				 // Cold restart
				 finMin+=60;
			 }
			 
			 // If slit used and not previously available add a cold restart
			 
			 if (_slit1!=null){
				 if (prevSlit1==null){
					 // Cold restart
					 finMin+=60;
				 }
			 } else if (_slit2!=null){
				 if (prevSlit2==null){
					 // Cold restart
					 finMin+=60;
				 }
			 } else if ((prevSlit1!=null)||(prevSlit2!=null)){
				 // Cold restart
				 finMin+=60;
			 }
			 
			 // Stored after the comparisons so that pass 1 compares against the components found
			 // in pass 0.
			 if (_filt1!=null)
				 prevFilt1=new String(_filt1);
			 else
				 prevFilt1=null;			 
			 if (_filt2!=null)
				 prevFilt2=new String(_filt2);
			 else
				 prevFilt2=null;
			 if (_gris1!=null)
				 prevGris1=new String(_gris1);
			 else
				 prevGris1=null;
			 if (_gris2!=null)
				 prevGris2=new String(_gris2);
			 else
				 prevGris2=null;
			 if (_slit1!=null)
				 prevSlit1=new String(_slit1);
			 else
				 prevSlit1=null;
			 if (_slit2!=null)
				 prevSlit2=new String(_slit2);
			 else
				 prevSlit2=null;
			 }
			}
			
			return finMin;
		}	

		if(insName.equals("WFI")){

			// get the right signature
			for (int i=0;i<2;i++){
			 String _filt1 = null;
			 String _filt2 = null;
			 Parameter instr[]=null;
			 
			 
			  // Example: both signatures set FILT1: pass 0 adds 60 because prevFilt1 is still
			  // null, pass 1 adds nothing, total 60. With a filter only in the previous one the
			  // total is 120; with no filter in either it is 0.
			  if(i==0){
            	 instr=prevTs_.getParamList();
			 }else{ 
            	 instr = thisTs_.getParamList();
				 }

			 for (int p=0; p<instr.length;p++){
				 if (instr[p].getParameterName().indexOf("FILT1")!=-1)
				   _filt1 =instr[p].getValue();
				 if (instr[p].getParameterName().indexOf("FILT2")!=-1)
				   _filt2 =instr[p].getValue();
			 }
			 
		
			 // Overhead calculation here
			 
			 if (_filt1!=null)
			 {
	            // filter wheel introduces an overall overhead
					if (prevFilt1==null){
						finMin=finMin+60;  // someone has moved that.
						}
			 } else if (_filt2!=null)
			 {
	            // filter wheel introduces an overall overhead
					if (prevFilt2==null){
						finMin=finMin+60;  // someone has moved that.
						}
			 }

			 else if ((prevFilt1!=null)||(prevFilt2!=null))
			 {
	            // filter wheel introduces an overall overhead
				  finMin+=60;				 
			 }
			 
			 if (_filt1!=null)
				 prevFilt1=new String(_filt1);
			 else
				 prevFilt1=null;
			 if (_filt2!=null)
				 prevFilt2=new String(_filt2);
			 else
				 prevFilt2=null;			 
			}
			
			
			
			return finMin;
		}
		
		
		
	   
        //Other instruments have 0 overhead at the moment
        return finMin;             
    
    }
    

}
