package org.renvivel.ohs.dfs.phase1;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * This class provide data type object for the cycle step.
 * There are mappings between the given id an string
 * values performed.
 */
public class CycleSteps implements DbbDataType {

  /** Standard serial key. */
  private static final long serialVersionUID = 1L;

  // ************************ constructor(s)
  /**
   * Constructor.
   */
  public CycleSteps() {
    this.createHashTables();
  }

  /**
   * Create hash tables to convert from string to id and visa-versa
   */
  private void createHashTables() {
    this.stepsDescriptionTable = new Hashtable<Integer, String>();
    this.stepsDescriptionTable.put(CycleSteps.PROPOSAL_SUBMISSION_INT,
                      CycleSteps.PROPOSAL_SUBMISSION);
    this.stepsDescriptionTable.put(CycleSteps.DISTRIBUTE_TO_REF_INT,
                      CycleSteps.DISTRIBUTE_TO_REF);
    this.stepsDescriptionTable.put(CycleSteps.REPORT_CARDS_INT,
                      CycleSteps.REPORT_CARDS);
    this.stepsDescriptionTable.put(CycleSteps.PRELIMINARY_CLASSIFICATION_INT,
                      CycleSteps.PRELIMINARY_CLASSIFICATION);
    this.stepsDescriptionTable.put(CycleSteps.REVIEW_CLASSIFICATION_INT,
                      CycleSteps.REVIEW_CLASSIFICATION);
    this.stepsDescriptionTable.put(CycleSteps.PANEL_OPC_MEET_INT,
                      CycleSteps.PANEL_OPC_MEET);
    this.stepsDescriptionTable.put(CycleSteps.COMMENT_CARDS_INT,
                      CycleSteps.COMMENT_CARDS);
    this.stepsDescriptionTable.put(CycleSteps.LONG_TERM_SCHED_INT,
                      CycleSteps.LONG_TERM_SCHED);
    this.stepsDescriptionTable.put(CycleSteps.SCHED_PREP_INT,
                      CycleSteps.SCHED_PREP);
    this.stepsDescriptionTable.put(CycleSteps.INACTIVE_INT,
                      CycleSteps.INACTIVE);
    this.stepsDescriptionTable.put(CycleSteps.TEST_INT,
                      CycleSteps.TEST);

    this.stepsIdTable = new Hashtable<String, Integer>();
    this.stepsIdTable.put(CycleSteps.PROPOSAL_SUBMISSION,
                          CycleSteps.PROPOSAL_SUBMISSION_INT);
    this.stepsIdTable.put(CycleSteps.DISTRIBUTE_TO_REF,
                          CycleSteps.DISTRIBUTE_TO_REF_INT);
    this.stepsIdTable.put(CycleSteps.REPORT_CARDS,
                          CycleSteps.REPORT_CARDS_INT);
    this.stepsIdTable.put(CycleSteps.PRELIMINARY_CLASSIFICATION,
                          CycleSteps.PRELIMINARY_CLASSIFICATION_INT);
    this.stepsIdTable.put(CycleSteps.REVIEW_CLASSIFICATION,
                          CycleSteps.REVIEW_CLASSIFICATION_INT);
    this.stepsIdTable.put(CycleSteps.PANEL_OPC_MEET,
                          CycleSteps.PANEL_OPC_MEET_INT);
    this.stepsIdTable.put(CycleSteps.COMMENT_CARDS,
                          CycleSteps.COMMENT_CARDS_INT);
    this.stepsIdTable.put(CycleSteps.LONG_TERM_SCHED,
                          CycleSteps.LONG_TERM_SCHED_INT);
    this.stepsIdTable.put(CycleSteps.SCHED_PREP,
                          CycleSteps.SCHED_PREP_INT);
    this.stepsIdTable.put(CycleSteps.INACTIVE,
                          CycleSteps.INACTIVE_INT);
    this.stepsIdTable.put(CycleSteps.TEST,
                          CycleSteps.TEST_INT);
  }

  /** steps */
  public static final Integer PROPOSAL_SUBMISSION_INT = new Integer(1);
  public static final Integer DISTRIBUTE_TO_REF_INT = new Integer(2);
  public static final Integer REPORT_CARDS_INT = new Integer(3);
  public static final Integer PRELIMINARY_CLASSIFICATION_INT = new Integer(4);
  public static final Integer REVIEW_CLASSIFICATION_INT = new Integer(5);
  public static final Integer PANEL_OPC_MEET_INT = new Integer(6);
  public static final Integer COMMENT_CARDS_INT = new Integer(7);
  public static final Integer LONG_TERM_SCHED_INT = new Integer(8);
  public static final Integer SCHED_PREP_INT = new Integer(9);
  public static final Integer INACTIVE_INT = new Integer(10);
  /**
   * Test is 103 and is mapped in both tables, but conflict detection (100) is in neither, so it
   * converts to "No step id available" one way and to 0 the other.
   */
  public static final Integer TEST_INT = new Integer(103);
  public static final Integer REPORT_CARDS_CONFLICT_DETECTION_INT = new Integer(100);

  /** Step descriptions. */
  public static final String PROPOSAL_SUBMISSION = "Proposal Submission";
  public static final String DISTRIBUTE_TO_REF = "Referee Distribution";
  public static final String REPORT_CARDS = "Report Cards";
  public static final String PRELIMINARY_CLASSIFICATION = "Preliminary Classification";
  public static final String REVIEW_CLASSIFICATION = "Review Classification";
  public static final String PANEL_OPC_MEET = "Panel Meetings";
  public static final String COMMENT_CARDS = "Comment Cards";
  public static final String LONG_TERM_SCHED = "Long Term Scheduling";
  public static final String SCHED_PREP = "Scheduling";
  public static final String INACTIVE = "Cycle Closed";
  public static final String TEST = "Test Cycle";
  public static final String REPORT_CARDS_CONFLICT_DETECTION = "Report Cards Conflict Detection";

  /** Placeholder whose length gives the field length. */
  private static final String DEFAULT_ =
    "-----------------------";

  /** Hashtable to have a relation between the step string and id. */
  private Hashtable<String, Integer> stepsIdTable = null;

  /** Hashtable to have a relation between the step id and string description. */
  private Hashtable<Integer, String> stepsDescriptionTable = null;

  // *********************** Public methods
  /**
   * Get the length of the represented field.
   */
  public int getDataTypeLength() {
    // The field length equals the number of dashes in the placeholder, 23, which is enough for the
    // longest step text mapped in the tables.
    final int maxLength = CycleSteps.DEFAULT_.length();
    return maxLength;
  }
  
  /**
   * Get the data type of the corresponding field in the business object.
   */
  public Class<String> getDataType() {
    return String.class;
  }
  
  /**
   * Get the data type of the corresponding field in the database.
   */
  public Class<Integer> getDatabaseType() {
    return Integer.class;
  }
  
  /**
   * Get the data in business object format.
   * Get the string value of the corresponding id value.
   */
  public String fromDatabaseData(Object value) {
    String ret = null;
    
    // Lookup matches Integer keys only, so an int stored as a Long or another type also falls
    // through to the fallback text.
    String stepDescription = (value == null) ? null : this.stepsDescriptionTable.get(value);
    
    if (stepDescription != null) {
      ret = stepDescription;
    } else {
      ret = "No step id available";
    }

    return ret;
  }
  
  /**
   * Get the id of the corresponding Cycle step.
   */
  public Object toDatabaseData(String value) {
    
    Integer stepId = (value == null) ? null : this.stepsIdTable.get(value);
    
    if (stepId != null) {
      return stepId;
    } else {
      // Unknown or null descriptions map to 0, which is not any step id.
      return new Integer(0);
    }

  }
  
  /**
   * Get a list of the defined step descriptions.
   */
  public String[] getStepDescriptions() {
    
    
    // Hashtable iteration order is undefined, so this array is not sorted by step order; filling
    // it from the end does not change that.
    Collection<String> descCollection = this.stepsDescriptionTable.values();
    int i = descCollection.size();
    String[] descriptions = new String[i];
    
    Iterator<String> iterator = descCollection.iterator();
    
    while (iterator.hasNext()) {
      String nextValue = iterator.next();
      descriptions[--i] = nextValue;
    }
    
    return descriptions;
  }
  
  /**
   * Get a list of the defined step ids.
   */
  public Integer[] getStepIds() {
    
    
    // Both tables hold the same eleven pairs, so this returns the same ids as the description
    // table's keys, in no set order.
    Collection<Integer> idCollection = this.stepsIdTable.values();
    int i = idCollection.size();
    Integer[] ids = new Integer[i];
    
    Iterator<Integer> iterator = idCollection.iterator();
    
    while (iterator.hasNext()) {
      Integer nextValue = iterator.next();
      ids[--i] = nextValue;
    }
    
    return ids;
  }  
  
}
