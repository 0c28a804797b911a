// Stand-in for the school's backend (which can't be had): one endpoint of the stand-in server.
package backend;

/**
 * One endpoint: reads the request, reads or changes the store, answers the JSON text (see Json).
 * Throwing Json.Fail answers Json.fail(message).
 */
@FunctionalInterface
public interface Endpoint {
	String handle(Req req) throws Exception;
}
