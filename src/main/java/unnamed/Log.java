/*
 * Writes diagnostic messages to standard output, one line per call.
 */
package unnamed;

public class Log
{
	public static void log(String s)
	{
		System.out.println(s);
	}
}
