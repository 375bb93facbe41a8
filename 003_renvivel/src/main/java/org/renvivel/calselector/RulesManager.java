/*
 * Command-line tool that saves, reads, removes, lists or checks rule sets stored per instrument,
 * choosing one action from the configured mode. main sets up logging, then calls initConfig to
 * parse the arguments before it reads any option or the JDBC template. WRITE and REMOVE ask on the
 * console before changing the database. CHECK parses the stored rules and reports keywords missing
 * from the instrument's raw and product tables. Any exception prints only its message and exits
 * with -1; otherwise the exit code is 0.
 */
package org.renvivel.calselector;

import java.io.File;
import java.io.StringReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.NullEnumeration;
import org.renvivel.calselector.config.RMConfiguration;
import org.renvivel.calselector.dal.ColumnMetadataDAO;
import org.renvivel.calselector.dal.ColumnMetadataDAOImpl;
import org.renvivel.calselector.dal.OCARulesDAO;
import org.renvivel.calselector.dal.OCARulesDAOImpl;
import org.renvivel.calselector.domain.ColumnMetadata;
import org.renvivel.calselector.domain.RulesManagerMode;
import org.renvivel.calselector.domain.RulesObject;
import org.renvivel.calselector.util.Util;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.OcaParser;

/**
 * RulesManager CLI.
 */
public class RulesManager {

	/**
	 * Only an answer of "y" in either case confirms, so an empty line or "yes" counts as no,
	 * matching the (y/N) default in the prompts.
	 */
	private static boolean askForConfirmation(String message) {
		System.out.print(message);
		String choice = new Scanner(System.in).nextLine();
		return choice.toLowerCase().equals("y");
	}

	public static void main(String[] args) {
		int exitCode = 0;

		try {
			// A root logger with no appenders returns a NullEnumeration in log4j 1.x, so the
			// bundled properties are loaded only when no logging setup was given from outside.
			Enumeration<?> appenders = Logger.getRootLogger().getAllAppenders();
			if (appenders instanceof NullEnumeration) {
				Util.configureFromResource("/cslog4j.properties");
			}

			RMConfiguration config = new RMConfiguration();
			config.initConfig(args);

			// isDebug reads a parsed option, so the debug logging setup can only be applied after
			// initConfig.
			if (config.isDebug()) {
				Util.configureFromResource("/cslog4j-debug.properties");
			}

			OCARulesDAO dao = new OCARulesDAOImpl(config.getJdbcTemplate());
			String instrument = config.getString("rulesmanager.instrument");

			RulesManagerMode mode = config.getMode();
			if (mode.equals(RulesManagerMode.WRITE)) {
				String filepath;
				filepath = config.getString("rulesmanager.file");
				String rulesString = FileUtils.readFileToString(new File(
						filepath));
				// Check the grammar
				@SuppressWarnings("unused")
				ASTStart ast = new OcaParser(new StringReader(rulesString))
						.Start();
				// Reached only if the grammar parse above succeeded; a parse error jumps to the
				// catch, so invalid rules are never saved.
				RulesObject rules = new RulesObject();
				rules.setInstrument(instrument);
				rules.setRules(new StringBuffer(rulesString));
				// The start and stop dates from the options bound the period in which this rule
				// set applies; the same pair is shown in the prompt.
				rules.setStart(config.getStartDate());
				rules.setStop(config.getStopDate());
				String msg = "Do you really want to save the OCA rules set for instrument "
						+ instrument;
				msg += ", start date "
						+ RMConfiguration.DATE_FORMAT.format(config
								.getStartDate())
						+ ", stop date "
						+ RMConfiguration.DATE_FORMAT.format(config
								.getStopDate()) + "? (y/N) ";
				if (askForConfirmation(msg)) {
					dao.save(rules);
					System.out.println("Rules set successfully saved");
				}
			} else if (mode.equals(RulesManagerMode.READ)) {
				// Looks up the rule set for the single date given in the options.
				RulesObject obj = dao.get(instrument, config.getDate());
				System.out.println(obj.getRules().toString());
			} else if (mode.equals(RulesManagerMode.REMOVE)) {
				String msg = "Do you really want to remove the OCA rules set for instrument "
						+ instrument;
				msg += ", start date "
						+ RMConfiguration.DATE_FORMAT.format(config
								.getStartDate())
						+ ", stop date "
						+ RMConfiguration.DATE_FORMAT.format(config
								.getStopDate()) + "? (y/N) ";
				if (askForConfirmation(msg)) {
					// The deletion is keyed by instrument together with the exact start and stop
					// dates shown in the prompt.
					dao.delete(instrument, config.getStartDate(),
							config.getStopDate());
					System.out.println("Rules set successfully removed");
				}
			} else if (mode.equals(RulesManagerMode.LIST)) {
				// Prints one tab-separated start/stop line per stored rule set for the instrument.
				List<RulesObject> rules = dao.get(instrument);
				System.out.println("Installed rules for " + instrument);
				System.out.println("start-date\tstop-date");
				for (RulesObject rule : rules) {
					System.out.println(RMConfiguration.DATE_FORMAT.format(rule
							.getStart())
							+ "\t"
							+ RMConfiguration.DATE_FORMAT.format(rule.getStop()));
				}
			} else if (mode.equals(RulesManagerMode.CHECK)) {
				RulesObject rules = dao.get(instrument, config.getDate());
				// Turning a missing rule set into an exception makes CHECK print the message and
				// exit with -1.
				if (rules == null) {
					throw new Exception("No rules found for the given instrument and date");
				}

				OcaParser parser = new OcaParser(new StringReader(rules.getRules().toString()));
				ASTStart ocaStart = parser.Start();
				// The keyword corpus is every keyword the parsed rules refer to; it is compared
				// against both tables below.
				Collection<?> corpus = ocaStart.getKeywordCorpus();

				ColumnMetadataDAO columnsDao = new ColumnMetadataDAOImpl(config
						.getJdbcTemplate());
				Set<String> storedKeywords = new HashSet<String>();
				
				String table = columnsDao.getISTRawName(instrument);
				List<ColumnMetadata> metadata = columnsDao
						.getISTRawColumnMetadata(instrument);
				for (ColumnMetadata md : metadata) {
					storedKeywords.add(md.getShortKeyword());
				}

				// Keywords are compared by their string form; for example, a keyword used in the
				// rules but absent from the raw table's short keywords prints one "Missing
				// keyword" line naming that table.
				for (Object kw : corpus) {
					if (!storedKeywords.contains(kw.toString())) {
						System.out.println("Missing keyword from database table " + table + ": " + kw);
					}
				}

				table = columnsDao.getISTProductName(instrument);
				metadata = columnsDao.getISTProductColumnMetadata(instrument);
				// Cleared so that keywords found in the raw table cannot hide ones missing from
				// the product table.
				storedKeywords.clear();
				for (ColumnMetadata md : metadata) {
					storedKeywords.add(md.getShortKeyword());
				}

				for (Object kw : corpus) {
					if (!storedKeywords.contains(kw.toString())) {
						System.out.println("Missing keyword from database table " + table + ": " + kw);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			exitCode = -1;
		}
		System.exit(exitCode);
	}

}
