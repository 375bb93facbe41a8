/*
 * Builds a plain-text configuration report for observation blocks. addOB first calls getReport,
 * which reads the report parameter list configured for the OB's instrument and rebuilds config
 * from it. getReport also collects one value string per parameter from the acquisition template
 * and from each template of the OB. submitOBReport then stores those values in a new
 * ConfigReportRecord, together with OB details and the current config list. reportSet and
 * recordConfigs are parallel, so record i is printed against parameter list i. generateReport
 * prints one block of parameter values per record and, if asked, a fixed-column table of the OBs.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.PAFTable;
import org.renvivel.ohs.core.utilities.StringSet;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class ConfigReport {
    /**
     * Rebuilt by every getReport call, so it always describes the instrument of the last OB added;
     * each record keeps the parameter list that was current when it was submitted.
     */
    protected List<ConfigReportParameter> config;
    protected List<ConfigReportRecord> reportSet;
    /**
     * Parallel to reportSet: entry i is added in the same call as record i, and
     * addConfigDefinition reads both lists by that index.
     */
    private List<List<ConfigReportParameter>> recordConfigs = new ArrayList<List<ConfigReportParameter>>();

    /**
     * Joins the several distinct values found for one parameter, e.g. A/B.
     */
    protected final String seperator_ = "/";

    private static Logger LOG = Logger.getLogger(ConfigReport.class );

    public ConfigReport (){
        reportSet = new ArrayList<ConfigReportRecord>();
    }

    /**
     * getReport must run first because it replaces config, which submitOBReport then stores with
     * the record.
     */
    public void addOB(ObsBlock bo, SchedRep rep) throws ServiceException{
        List<String> report = getReport(bo);
        submitOBReport(bo, rep, report);
    }

    /**
     * Each call adds one record with exactly one entry in each OB vector. The report values and
     * config are stored as the same list objects, not copies.
     */
    protected void submitOBReport(ObsBlock blk, SchedRep rep, List<String> report){
        ConfigReportRecord cfgReport = new ConfigReportRecord(this);
        cfgReport.values_ = report;
        reportSet.add(cfgReport);
        recordConfigs.add(config);

        cfgReport.getOBIds().addElement(""+blk.getObId());
        cfgReport.getOBNames().addElement(blk.getItemName().trim());
        cfgReport.getOBTypes().addElement(blk.getType().toString());
        cfgReport.getOBStatus().addElement(blk.getStatus().toString());
        cfgReport.getOBProgramNames().addElement(String.valueOf(rep.getProgid()));
        cfgReport.getRAs().addElement(getRA(blk));
    }

    /**
     * Converts the target package's RA from milliarcseconds using Convert.milliarcsecToHHMMSS.
     * Returns an empty string when there is no target package or when the conversion throws
     * IllegalArgumentException.
     */
    private String getRA(ObsBlock blk){
        String rc;

        TargetPackage t = blk.getTargetPackage();
        if (t != null){
            try{
                rc = Convert.milliarcsecToHHMMSS(t.getRa(  ).intValue());
            } catch (IllegalArgumentException e){
                rc = "";
            }
        } else {
            rc = "";
        }
        return rc;
    }

    /**
     * Numbers parameters from 1. Entries built by getReport's first loop have no sub-parameters
     * added, so only their name line is printed.
     */
    public String configToString(){
        StringBuffer rc = new StringBuffer();
        int i = 1;
        for(ConfigReportParameter p:config){
            rc.append("Parameter: "+i+" Name: "+p.getName()+"\n");
            for(int x=0;x<p.getParameterCount();x++){
                rc.append("    TPL:"+p.getTemplateParameter(x)+" PAF:"+p.getPafParameter(x)+"\n");
            }
            i++;
        }
        return rc.toString();
    }

    /**
     * Writes one line per parameter: the name padded to column 34, then a space and the value. For
     * example, a 10-character name gets 24 blanks before " value".
     */
    protected void addConfigDefinition(int idx, StringBuffer out){
        // Values are matched by index to the parameter list stored with the record.
        ConfigReportRecord rep = reportSet.get(idx);
        List<ConfigReportParameter> recConfig = recordConfigs.get(idx);
        for(int i=0;i<recConfig.size();i++){
            ConfigReportParameter param = recConfig.get(i);
            String val = (String)rep.getReportValues().get(i);

            StringBuffer line = new StringBuffer();
            line.append(param.getName());
            fillTo(line, 34);
            line.append(" "+val+"\n");
            out.append(line.toString());
        }
        out.append("\n");
    }

    /**
     * Writes one fixed-column line per OB of the record, and fillTo only pads and never cuts, so
     * an over-long field pushes later columns right. The program name is right-aligned to end at
     * column 24: id 12345 with program 42 gives a fill of 11, padding to 21, and " 42" then ends
     * at 24. The RA likewise ends at column 72. The trailing number is idx+1, matching the
     * Configuration heading that generateReport prints.
     */
    protected void addConfigReport(int idx, StringBuffer out){
        ConfigReportRecord rep = reportSet.get(idx);
        for(int i=0;i<rep.getOBIds().size();i++){
            StringBuffer line = new StringBuffer();
            line.append((String) rep.getOBIds().elementAt(i));
            String progName = (String)rep.getOBProgramNames().elementAt(i);

            int fillBeforeProgname = 13-progName.length();
            if (fillBeforeProgname < 0){
                fillBeforeProgname = 0;
            }
            fillTo(line, 10+fillBeforeProgname);
            line.append(" " + progName);

            fillTo(line, 25);
            line.append(" "+(String)rep.getOBNames().elementAt(i));
            String ra = (String)rep.getRAs().elementAt(i);
            int fillBeforeRA = 14-ra.length();
            if(fillBeforeRA < 0){
                fillBeforeRA = 0;
            }
            fillTo(line, 57+fillBeforeRA);
            line.append(" "+ra);

            fillTo(line, 76);
            line.append(" "+(idx+1)+"\n");

            out.append(line.toString());
        }
    }

    public List<ConfigReportRecord>  getReportSet(){
        return reportSet;
    }

    /**
     * The OB table is collected in obList during the loop and appended after all configuration
     * blocks, so it appears once at the end with rows for every record in order.
     */
    public String generateReport(boolean listObs){
        StringBuffer report = new StringBuffer();
        StringBuffer obList = new StringBuffer();

        report.append("Configuration Report\n\n");

        obList.append("Ob Id      Prog           OB Name                                     RA   Config\n");
        obList.append("--------------------------");
        obList.append("--------------------------");
        obList.append("-----------------------------\n");

        for (int i=0; i<reportSet.size(); i++){
            report.append("Configuration                      "+(i+1)+"\n");
            report.append("--------------------------");
            report.append("--------------------------");
            report.append("--------------------------\n");

            addConfigDefinition(i, report);
            report.append("\n");

            if (listObs){
                addConfigReport(i,obList);
            }
        }

        if (listObs){
            report.append(obList.toString());
        }

        return report.toString();
    }

    /**
     * Keeps v sorted ascending by String.compareTo, with no duplicates, and ignores null and empty
     * strings. With [A, C], inserting B stops at C (compare > 0) and goes to index 1; inserting A
     * again is dropped.
     */
    private void insertIntoSortedSet(Vector<String> v, String s){
        if ( (s != null) && (s.length()>0) ){
            boolean append = true;
            for(int x=0;x<v.size();x++){
                String elem = v.elementAt(x);
                int comp = elem.compareTo(s);
                if (comp==0){
                    append = false;
                    break;
                } else if (comp > 0){
                    v.insertElementAt(s,x);
                    append = false;
                    break;
                }
            }
            if (append){
                v.addElement(s);
            }
        }
    }

    ///////////////////////////////////////////////////////////////
    //                     Utility functions
    ///////////////////////////////////////////////////////////////
    protected static void fillTo(StringBuffer s, int len){
        int pad = len-s.length();
        while(pad>0) {
            // Now add blanks as fillers
            pad--;
            s.append(" ");
        }
    }


    /**
     * True only when a parameter list is configured for the name and it is not empty.
     */
    public boolean isReportSupported(String name){
        List<String> paramList = OTAppConfig.getAppConfig().getReportParameterList(name);
        boolean result = false;
        if ( (paramList != null) && (paramList.size()>0) ){
            result = true;
        }
        return result;
    }

    /**
     * Returns one entry per configured parameter, in configuration order, and as a side effect
     * replaces config.
     */
    public List<String> getReport(ObsBlock blk) throws ServiceException {
        List<String> rc = new ArrayList<String>();

        // These entries get only a name; the lookup spec is attached to the separate paramConfig
        // below.
        config = new ArrayList<ConfigReportParameter>();
        List<String> paramList = OTAppConfig.getAppConfig().getReportParameterList(blk.getObsDescription().getInstrument());
        for (String param : paramList) {
            config.add(new ConfigReportParameter(param));
        }

        /////////////////////////////////////////////////////////////////////
        // Build a list of options, in case we may select more than a single value.
        /////////////////////////////////////////////////////////////////////
        for(int i=0;i<paramList.size();i++){
            String param = (String)paramList.get(i);

            // The parameter name itself is the only lookup spec, either a plain name or of the
            // form name->pafKey.
            ConfigReportParameter paramConfig = new ConfigReportParameter(param);
            paramConfig.addParameter(param);

            // Retrieving parameter values
            StringBuffer value = new StringBuffer("");
            Vector<String> values = new Vector<String>();
            TemplateSignature tpl = null;

            // The acquisition template is fetched again for each parameter, and its value goes
            // into the same sorted set as the values from the OB's templates.
            tpl = QueueManager.getObController().getPhase2Service().getAcqTemplate(blk);
            if (tpl != null){
                String tVal = getValue(tpl.getParamList(), paramConfig);
                insertIntoSortedSet(values, tVal);
            }

            List<Template> templateSignatures = blk.getObsDescription().getTemplateSignatures();
            for (Template template : templateSignatures) {
                String tVal = getValue(template.getParameters(), paramConfig);
                insertIntoSortedSet(values, tVal);
            }

            // Joins the sorted distinct values with the separator, so templates giving B, A and B
            // produce A/B.
            Enumeration<String> e = values.elements();
            while(e.hasMoreElements()){
                String v = (String)e.nextElement();
                if (value.length() > 0){
                    value.append(seperator_);
                }
                value.append(v);
            }

            // A parameter with no value anywhere is shown as -, so the value list always has one
            // entry per parameter.
            if(value.length()==0){
                value.append("-");
            }

            rc.add(value.toString());
        }

        return rc;
    }

    /**
     * Returns the value of the first parameter of tpl whose item name equals paramName, or null if
     * none matches.
     */
    public static String getParameterValue(String paramName, Template tpl) {
        String value = null ;

        for(TemplateParameter nextParameter : tpl.getParameters()) {
            if(paramName.equals(nextParameter.getItemName())) {
                value = nextParameter.getValue() ;
                break ;
            }
        }
        return value ;
    }

    /**
     * Tries each spec of p in order; the first spec whose looked-up value is non-empty wins, and
     * that value is returned trimmed. For a spec A->B, the value of template parameter A is parsed
     * as a PAF table and the first value under key B is used. If parsing fails or B has no values,
     * that spec yields nothing. Returns an empty string when no spec yields a value.
     */
    protected static String getValue(List<TemplateParameter> list, ConfigReportParameter p){
        String rc = "";

        for(int i=0;i<p.getParameterCount();i++){
            String paramName = p.getTemplateParameter(i);
            String pafParam = null;
            if(p.isPafParameter(i)){
                pafParam = p.getPafParameter(i);
            }

            String val = null;

            // Only the first parameter with a matching item name is considered.
            for(TemplateParameter nextParameter : list) {
                if(paramName.equals(nextParameter.getItemName())) {
                    val = nextParameter.getValue();
                    break ;
                }
            }

            if(pafParam!=null){
                PAFTable paf = new PAFTable();
                if(paf.loadFromString(val)==false){
                    LOG.debug("Value not recognized as Paramformat.");
                    val=null;
                } else {
                    StringSet s = (StringSet)paf.getValuesForParam(pafParam);
                    if(s.getElementCount()==0){
                        LOG.debug("Value recognized as Paramformat, with 0 elements.");
                        val=null;
                    } else {
                        val = s.getElementAt(0);
                    }
                }
                LOG.debug("PAF Param: "+pafParam+" has value: "+val);
            }

            if( (val!=null)  &&  (val.length() >0) ){
                rc = val.trim();
                break;
            } else {
                if(rc.length()>0){
                    break;
                }
            }
        }
        return rc;
    }

    /**
     * Same search as the TemplateParameter version, but matches instrument Parameter objects by
     * getName.
     */
    protected static String getValue(Parameter[] list, ConfigReportParameter p){
        String rc = "";

        for(int i=0;i<p.getParameterCount();i++){
            String paramName = p.getTemplateParameter(i);
            String pafParam = null;
            if(p.isPafParameter(i)){
                pafParam = p.getPafParameter(i);
            }

            String val = null;
            for (Parameter nextParameter : list) {
                if (paramName.equals(nextParameter.getName())) {
                    val = nextParameter.getValue();
                    break;
                }
            }

            if(pafParam!=null){
                PAFTable paf = new PAFTable();
                if(paf.loadFromString(val)==false){
                    LOG.debug("Value not recognized as Paramformat.");
                    val=null;
                } else {
                    StringSet s = paf.getValuesForParam(pafParam);
                    if(s.getElementCount()==0){
                        LOG.debug("Value recognized as Paramformat, with 0 elements.");
                        val=null;
                    } else {
                        val = s.getElementAt(0);
                    }
                }
                LOG.debug("PAF Param: "+pafParam+" has value: "+val);
            }

            if( (val!=null)  &&  (val.length() >0) ){
                rc = val.trim();
                break;
            } else {
                if(rc.length()>0){
                    break;
                }
            }
        }
        return rc;
    }

    /**
     * Returns -1 for null or non-numeric input, which is also what the string -1 parses to.
     */
    public static int intFromString(String s){
        int rc = -1;

        if (s != null){
            try{
                rc = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                rc = -1;
            }
        }

        return rc;
    }
}
