/*
 * Smack packet extension whose timestamp WTProvider fills in; toXML writes a self-closing tstamp
 * element with no namespace.
 */
package com.elnonia.core.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;

public class WTPacketExtension_tstamp implements PacketExtension {
	
	public long timestamp;

	@Override
	public String getElementName() {
		return "tstamp";
	}

	@Override
	public String getNamespace() {
		return null;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<tstamp");
		buf.append("/>");
		return buf.toString();
	}

}
