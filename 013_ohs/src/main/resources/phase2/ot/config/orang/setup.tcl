# The ranking wizard's setup (ORANG.SETUP): run once before the algorithms are listed. The
# algorithms are the scripts orang<Name>.tcl of this folder (ORANG.SCRIPTDIR); they reach the OBs
# through the engine set here.
package require java
set orangBox [java::call org.renvivel.ohs.phase2.orang.OrangScriptingBox getInstance]
