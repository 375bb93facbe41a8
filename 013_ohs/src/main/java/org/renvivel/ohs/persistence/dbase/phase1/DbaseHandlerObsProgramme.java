/*
 * Maps ObsProgramme objects to rows of the programmes table joined with the cycles table. It
 * supports reading and updating, and refuses inserts and deletes. Both read methods build SQL from
 * the shared prog_sql select list plus the cycle_join condition. Each row then goes to
 * setProgFields, which copies columns by label and decodes the flags string into the Opticon, XMM
 * and RRM booleans. update goes the other way: it encodes those booleans into a copy of BASIC_FLAG
 * and writes the editable columns back by table id.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.StarcatDate;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.OpticonType;
import org.renvivel.ohs.persistence.RrmType;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.XmmType;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Responsible for persisting an ObsProgramme object to the database
 * 
 */

public class DbaseHandlerObsProgramme extends DbaseIOHandler

{

	/**
	 * Template for the flags column. Every position starts as '0', and update switches position 0
	 * (XMM), 1 (Opticon) or 2 (RRM) to '1'; the other positions are always written as '0'.
	 */
	public static final String BASIC_FLAG = "00000000000000000"; 
	
	/** The standard logging interface */
	private static Logger stdlog_ = Logger
			.getLogger(DbaseHandlerObsProgramme.class);

	/**
	 * Shared instance, created on the first call of getDbaseHandlerObsProgramme.
	 */
	private static DbaseHandlerObsProgramme singleton_ = null;
	/**
	 * Index of the XMM character in the flags string; Opticon and RRM use the literal indexes 1
	 * and 2 in both the check methods and update.
	 */
	public static final int XMM_FLAG_POS = 0;
	
	/**
	 * The column-name constants serve both as SQL text and as ResultSet labels in setProgFields,
	 * so each must match a column selected by prog_sql.
	 */
	public static final String FLAGS = "flags";

	/**
	 * The only column taken from the cycles table; every other column in prog_sql is qualified by
	 * the programmes table.
	 */
	public static final String CYCLE_LABEL = "label";

	public static final String CYCLE_ID = "cycle_id";

	public static final String PERIOD = "period";

	public static final String PANEL = "panel";

	public static final String SUBPANEL = "subpanel";

	public static final String OPC_SUBPANEL = "opc_subpanel";

	public static final String NUMBER = "number";

	/**
	 * Used in both tables: programmes.id identifies the row, and cycles.id is matched by
	 * cycle_join against programmes.cycle_id.
	 */
	public static final String ID = "id";

	public static final String TITLE = "title";

	public static final String ATTACHMENTS = "attachments";

	public static final String PROPOSALID = "proposalID";

	public static final String PROPOSALCODE = "proposal_code";

	public static final String POST_ADDRESS = "post_address";

	public static final String EMAIL_ADDRESS = "email_address";

	public static final String INDATE = "date_received";

	public static final String PROCDATE = "date_processed";

	public static final String PRINTED = "printed";

	public static final String IGNORED = "ignored";

	public static final String OBSRUN = "obs_runs_num";

	public static final String KEYPROG = "key_prog";

	public static final String GTO = "gto";

	/* select join of programme and cycle */
	protected static final String prog_sql = new StringBuffer()
			.append("SELECT DISTINCT ")
			.append(Phase1SelectStmt.programmesTable.get()).append(".").append(
					ID).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					CYCLE_ID).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					PERIOD).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					PANEL).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					SUBPANEL).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					OPC_SUBPANEL).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					NUMBER).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					TITLE).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					ATTACHMENTS).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					PROPOSALID).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					PROPOSALCODE).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					POST_ADDRESS).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".")
			.append(FLAGS).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					EMAIL_ADDRESS).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					INDATE).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					PROCDATE).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					PRINTED).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					IGNORED).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					OBSRUN).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					KEYPROG).append(",").append(
					Phase1SelectStmt.programmesTable.get()).append(".").append(
					GTO).append(",").append(
					Phase1SelectStmt.cyclesTable.get()).append(".").append(
					CYCLE_LABEL).append(" FROM ").append(
					Phase1SelectStmt.programmesTable.get()).append(", ").append(
					Phase1SelectStmt.cyclesTable.get()).append(" ").toString();

	/* join programme with cycle */
	protected static final String cycle_join = new StringBuffer().append(
			Phase1SelectStmt.programmesTable.get()).append(".").append(
			CYCLE_ID).append(" = ").append(
			Phase1SelectStmt.cyclesTable.get()).append(".").append(
			ID + ' ').toString();

	/**
	 * Returns the class managed by the DbaseHandler Object.
	 */
	public Class getManagedClass()

	{
		return ObsProgramme.class;

	}

	/**
	 * Loads one programme by its table id. A missing row raises ObjectNotFoundException before any
	 * field is set.
	 */
	public StorageManager.UnpackedStorableObject read(Statement stmt, long objId)
			throws ObjectIOException, ObjectNotFoundException, SQLException {

		stdlog_.debug("read method: id " + objId);

		ObsProgramme prog = (ObsProgramme) this.newInstance();
		StorageManager.UnpackedStorableObject stObject = new StorageManager.UnpackedStorableObject(prog);

		// prog_sql lists both tables in FROM without a join, so cycle_join must always be appended
		// or every programme row is paired with every cycle; here the programme id is the other
		// condition.
		String sql = new StringBuffer().append(prog_sql).append(" WHERE ")
				.append(Phase1SelectStmt.programmesTable.get()).append(".")
				.append(ID).append(" = ").append(objId).append(" AND    ")
				.append(cycle_join).toString();
		stdlog_.debug("sql statement: " + sql);
		stdlog_.debug(sql);
		ResultSet rs = stmt.executeQuery(sql);

		if (rs.next() == false) {
			throw new ObjectNotFoundException("Object not found in database");
		}

		// The object id is the unique id mapped from the table id, while setProgFields stores the
		// raw table id separately; for objId 42, getId holds tableToUniqueId(42) and getTableId
		// holds 42.
		prog.setId(Config.getCfg().tableToUniqueId(objId, ObsProgramme.class));

		setProgFields(prog, rs);

		rs.close();

		return new StorageManager.UnpackedStorableObject(prog);

	}

	/**
	 * Loads every programme matching a caller-supplied SQL condition. otherTables is pasted
	 * straight after the FROM list, so it must begin with a comma, e.g. ", other_table", for the
	 * extra tables to take part.
	 */
	public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause,
			String otherTables) throws ObjectIOException,
			ObjectNotFoundException, SQLException
	{

		// null is treated as no extra tables.
		if (otherTables == null)
			otherTables = "";
		
		StorageManager.UnpackedStorableObject[] uo_array = null;
		
		ObsProgramme prog = null;

		String sql = new StringBuffer().append(prog_sql).append(otherTables)
				.append(" WHERE ").append(cycle_join).append(" AND ").append(
						whereClause).toString();
		stdlog_.debug(sql);
		ResultSet rs = stmt.executeQuery(sql);

		/* need to know how many ObsProgrammes */

		try {
			// The row count is unknown until the cursor is exhausted, so programmes are gathered
			// here and the array is sized afterwards.
			Vector prog_vector = new Vector();

			while (rs.next()) {

				prog = (ObsProgramme) this.newInstance();

				prog_vector.addElement(prog);

				// The "id" label resolves to programmes.id, the only id column prog_sql selects.
				prog.setId(Config.getCfg().tableToUniqueId(rs.getInt("id"),
						ObsProgramme.class));

				stdlog_.debug("prog retrieved:" + rs.getInt("id"));

				setProgFields(prog, rs);

			}

			rs.close();

			// No matching rows gives a zero-length array, not the ObjectNotFoundException of the
			// single-id read.
			uo_array = new StorageManager.UnpackedStorableObject[prog_vector.size()];

			for (int i = 0; i < prog_vector.size(); i++) {

				prog = (ObsProgramme) prog_vector.elementAt(i);

				uo_array[i] = new StorageManager.UnpackedStorableObject(prog);
			}

			return uo_array;

		} catch (SQLException e) {

			// The error is printed and rethrown unchanged to the caller.
			e.printStackTrace();
			throw e;

		}
	}

	/**
	 * Copies the current row into prog by column label, so rs must carry the columns of prog_sql.
	 * It does not move the cursor, so callers must call next first.
	 */
	protected void setProgFields(ObsProgramme prog, ResultSet rs)
			throws SQLException {

		prog.setPeriod(rs.getInt(PERIOD));
		prog.setTableId(rs.getInt(ID));
		prog.setCycle(rs.getInt(CYCLE_ID));
		prog.setCycleLabel(rs.getString(CYCLE_LABEL));
		prog.setPanel(rs.getString(PANEL));
		prog.setSubpanel(rs.getString(SUBPANEL));
		prog.setOpcSubpanel(rs.getInt(OPC_SUBPANEL));
		prog.setNumber(rs.getInt(NUMBER));
		prog.setTitle(rs.getString(TITLE));
		prog.setAttachments(rs.getInt(ATTACHMENTS));
		prog.setProposalID(rs.getString(PROPOSALID));
		prog.setProposalCode(rs.getString(PROPOSALCODE));
		prog.setPostAddr(rs.getString(POST_ADDRESS));
		prog.setEmailAddr(rs.getString(EMAIL_ADDRESS));
		// flags may be null or shorter than three characters; each check below then sets its
		// boolean to false instead of failing.
		String flags = rs.getString(FLAGS);

		checkOpticon(prog, flags);
		checkXmm(prog, flags);
		checkRrm(prog, flags);
		// Dates are stored as longs in StarcatDate form and converted to date objects here.
		prog.setInDate(StarcatDate.fromStarcatDate(rs.getLong(INDATE)));
		prog.setProcDate(StarcatDate.fromStarcatDate(rs.getLong(PROCDATE)));
		// Read as a boolean here; update writes it back as 1 or 0.
		prog.setIgnored(rs.getBoolean(IGNORED));
		prog.setPrinted(rs.getInt(PRINTED));
                prog.setObsRunsNum(rs.getInt(OBSRUN));
		prog.setKeyprog(rs.getInt(KEYPROG));
		prog.setGto(rs.getInt(GTO));

	}

	/**
	 * Opticon is set only when character 1 equals OpticonType.OPTICON_FLAG. The length test guards
	 * the index, so a one-character string gives false.
	 */
	private void checkOpticon(ObsProgramme prog, String flags) {

		if (flags != null && flags.length() > 1
				&& flags.charAt(1) == OpticonType.OPTICON_FLAG) {

			prog.setOpticon(true);

		} else
			prog.setOpticon(false);

	}

	/**
	 * XMM uses character 0; an empty or null string gives false.
	 */
	private void checkXmm(ObsProgramme prog, String flags) {
		if (flags != null && flags.length() > 0
				&& flags.charAt(0) == XmmType.XMM_FLAG) {

			prog.setXmm(true);
		} else
			prog.setXmm(false);

	}

	/**
	 * RRM uses character 2 and needs at least three characters to be true.
	 */
	private void checkRrm(ObsProgramme prog, String flags) {
		if (flags != null && flags.length() > 2
				&& flags.charAt(2) == RrmType.RRM_FLAG) {

			prog.setRrm(true);
		} else
			prog.setRrm(false);

	}

	/**
	 * Inserts are refused; programmes can only be read and updated through this handler.
	 */
	public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
			throws ObjectIOException {

		throw new ObjectIOException("Operation not supported for this object");
	}

	/**
	 * The id argument is not used; the row is chosen by the object's own id in the two-argument
	 * update.
	 */
	public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject objSpec)
			throws ObjectIOException, SQLException {
		stdlog_.debug("update object");
		StorableObject obj = objSpec.getObject();
		update(stmt, obj);

		stdlog_.debug("update object done");

	}

	/**
	 * Rewrites the editable columns of the row whose id is uniqueToTableId(op.getId()). Number,
	 * attachments, post address, dates and the obs run count are read but never written here. Text
	 * values pass through TextUtils.quoteSqlString inside single quotes, and numbers go in
	 * unquoted.
	 */
	public void update(Statement stmt, StorableObject obj)
			throws ObjectIOException, SQLException {

		ObsProgramme op = (ObsProgramme) obj;

		// Flags are rebuilt from the template on every update, so any other character already
		// stored in the column is reset to '0'. For example, with Opticon and RRM set but not XMM,
		// the result is '0','1','1' followed by all '0'.
		StringBuffer flags = new StringBuffer(BASIC_FLAG); // basic set 
		stdlog_.debug("Initial flags:           " + flags);
		if (op.isOpticon()) {

			// set the flag to '1'
			flags.replace(1, 2, "1"); // start position

		}

		stdlog_.debug("Flags after opticon set: " + flags);
		
		if (op.isXmm()) {

			// set the flag to '1'
			flags.replace(XMM_FLAG_POS, XMM_FLAG_POS + 1, "1"); // start position

		}

		stdlog_.debug("Flags after xmm set:     " + flags);
		
		if (op.isRrm()) {

			// set the flag to '1'
			flags.replace(2, 3, "1");	// start position
			
		}
		stdlog_.debug("Flags after rrm set:     " + flags);
		
		
		
		// The ignored flag is written as 1 or 0; period, cycle_id, opc_subpanel, printed, key_prog
		// and gto are written as raw numbers.
		String sql = new StringBuffer().append("UPDATE ").append(
				Phase1SelectStmt.programmesTable.get())
				.append(" ").append("SET ").append(PERIOD).append(
				" = ").append(op.getPeriod()).append(", ").append(CYCLE_ID)
				.append(" = ").append(op.getCycle()).append(", ").append(PANEL)
				.append(" = '").append(TextUtils.quoteSqlString(op.getPanel())).append("', ").append(
						SUBPANEL).append(" = '").append(TextUtils.quoteSqlString(op.getSubpanel()))
				.append("', ").append(OPC_SUBPANEL).append(" = ").append(
						op.getOpcSubpanel()).append(", ").append(PROPOSALID)
				.append(" = '").append(TextUtils.quoteSqlString(op.getProposalID())).append("', ")
				.append(PROPOSALCODE).append(" = '")
				.append(TextUtils.quoteSqlString(op.getProposalCode()))
				.append("', ")
				.append(EMAIL_ADDRESS).append(" = '").append(
						TextUtils.quoteSqlString(op.getEmailAddr())).append("', ")
				.append(FLAGS).append(" = '").append(TextUtils.quoteSqlString(flags.toString())).append("', ")

				.append(TITLE).append(" = '").append(TextUtils.quoteSqlString(op.getTitle()))
				.append("', ").append(IGNORED).append(" = ").append(
						(op.getIgnored() == true) ? 1 : 0).append(", ").append(
						PRINTED).append(" = ").append(op.getPrinted()).append(", ").append(
						KEYPROG).append(" = ").append(op.getKeyprog()).append(", ").append(
						GTO).append(" = ").append(op.getGto()).append(" ").append("WHERE ").append(
						ID).append(" = ").append(
						Config.getCfg().uniqueToTableId(op.getId())).append(
						"\n\n").toString();

		stdlog_.debug(sql);
		// The updated-row count is not checked, so an id with no matching row completes without
		// error.
		stmt.executeUpdate(sql);

	}

	/**
	 * Deletes are refused in the same way as inserts.
	 */
	public void delete(Statement stmt, long id) throws ObjectIOException {

		throw new ObjectIOException("Operation not supported for this object");

	}

	/**
	 * Visitors are not dispatched; this always returns null.
	 */
	public Object accept(BusinessVisitor v, Object arg) {

		return null;
	}

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static DbaseHandlerObsProgramme getDbaseHandlerObsProgramme() {

		if (singleton_ == null) {
			singleton_ = new DbaseHandlerObsProgramme();
		}
		return singleton_;
	}

}
