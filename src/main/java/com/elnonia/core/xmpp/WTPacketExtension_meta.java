/*
 * Smack packet extension that serializes as a meta element holding the fixed text topicgroup, with
 * no namespace.
 */
package com.elnonia.core.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;

public class WTPacketExtension_meta implements PacketExtension {

	@Override
	public String getElementName() {
		return "meta";
	}

	@Override
	public String getNamespace() {
		return null;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<meta>").append("topicgroup").append("</meta>");
		return buf.toString();
	}

}
