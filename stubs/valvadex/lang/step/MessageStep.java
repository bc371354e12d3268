// Stand-in for the valvadex agent, the host program that loads this plugin: a message step of a transaction.
package valvadex.lang.step;

import valvadex.agent.data.DataTextAgent;

public class MessageStep {
	public int hash;
	public int start_time;
	public String desc;

	@Override
	public String toString() {
		return "MSG +" + start_time + "ms " + DataTextAgent.MESSAGE.get(hash) + " " + desc.trim().replace('\n', ' ');
	}
}
