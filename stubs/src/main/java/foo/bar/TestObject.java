/*
 * Stand-in for the test class foo.bar.TestObject that the TDS test server sends and receives as
 * Java-object data; no registry serves it. Written from its callers: one int field.
 */
package foo.bar;

import java.io.Serializable;

public class TestObject implements Serializable
{
    public int _i;
}
