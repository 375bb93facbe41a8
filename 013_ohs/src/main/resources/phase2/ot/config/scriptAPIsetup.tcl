# The instrument packages' scripts' setup (SCRIPTING.SETUP.1): run once when the script engine
# starts. The scripts reach the OBs under verification or calculation through the engine set here.
package require java
set scriptingBox [java::call org.renvivel.ohs.scripting.ScriptingBox getInstance]
