/*
 * Stand-in for the test class AlongPackage (a class in a very long package name) that the TDS test
 * server sends as Java-object data; no registry serves it. Its callers only create it.
 */
package xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx;

import java.io.Serializable;

public class AlongPackage implements Serializable
{
}
