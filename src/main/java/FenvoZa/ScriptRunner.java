/*
 * Declares what a script runner offers: running work types with a prefix or a parameter, running
 * or evaluating scripts, running batches, and resetting.
 */
package FenvoZa;

import java.util.HashMap;

public interface ScriptRunner {
	void run(String workType, String prefix, boolean background) throws Exception;
	
	void evaluate(String script, String testUrl, String cookies, boolean[] stats, StringBuilder builder, ScriptVariable[] vars, HashMap<String, String> map);
	
	void runWithParam(String script, String workType, Object param) throws Exception;
	
	void runScript(String script) throws Exception;
	
	void reset() throws Exception;
	
	void runBatch(String workType, int stats, boolean[] batchParam);
}
