/*
 * Replacement for the OA business web service and the mobile manager: base of a module class.
 * A module owns its part of the server state, loads it from its own key of seed.json (on every
 * OaStubServer.reset()) and registers its SOAP methods and HTTP routes once.
 */
package oastub;

import org.json.JSONObject;

public abstract class Module {

	/** the key of this module's section in seed.json */
	protected abstract String seedKey();

	/** (re)loads the state from the seed section (an empty object when the key is absent) */
	protected abstract void load(JSONObject seed);

	/** registers the SOAP methods and HTTP routes (called once per class loader) */
	protected abstract void register(OaStubServer.Registry r);
}
