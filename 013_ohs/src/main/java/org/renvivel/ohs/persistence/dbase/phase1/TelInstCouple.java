/*
 * Holds a tel and inst pair and treats two couples as equal only when both strings match, so a
 * couple built for comparison can find a matching entry in a list through equals.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

/**
 * Hashes only Tel + Inst as for primary keys. <p><b>
 * Note: hashCode() is not implemented, as <b> only used as hash pointer
 * in a Vector or similar one, and not as key.
 */
class TelInstCouple
{
  String tel;
  String inst;

     /**
     * Construct an object to past data
     */
    public TelInstCouple( )
    {
    }

    /**
     * Construct the object to compare
     */
    public TelInstCouple(String tel, String inst)
    {
      // Trimming means new TelInstCouple(" 12 ", "A ") equals new TelInstCouple("12", "A"), while
      // values passed through the setters are stored untrimmed; a null argument here throws
      // NullPointerException.
      setTel (tel.trim( ) );
      setInst(inst.trim( ) );
    }

    @Override
    public boolean equals (Object telInst)
    {
       boolean result = false;
       if (telInst != null && telInst instanceof TelInstCouple)
       {
           TelInstCouple currObj = (TelInstCouple) telInst;
           if (  ( currObj.getTel( ) ).equals( this.getTel() ) &&
               ( currObj.getInst( ) ).equals( this.getInst() ) )
           {
                result = true;
           }
       }
       return result;
    }

    public void setTel (String tel)
    {
       this.tel = tel;
    }

    public String getTel ()
    {
       return tel;
    }

    public void setInst (String inst)
    {
       this.inst = inst;
    }

    public String getInst ()
    {
       return inst;
    }


}
