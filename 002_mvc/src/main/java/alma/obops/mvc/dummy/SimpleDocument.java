/*
 * Holds the one text value that SimpleModel reads and writes.
 */
package alma.obops.mvc.dummy;

/**
 * The plainest document: one public text field.
 */
public class SimpleDocument {

    public String text;
}
