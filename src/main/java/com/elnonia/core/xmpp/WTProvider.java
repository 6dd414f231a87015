/*
 * Parses a timestamp extension into WTPacketExtension_tstamp. An empty element gets the current
 * time in milliseconds; otherwise the text up to the matching end tag is read as a long.
 */
package com.elnonia.core.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WTProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
		WTPacketExtension_tstamp extension = new WTPacketExtension_tstamp();
		// Parse the element text as a timestamp
		String elementName = parser.getName();
		// Expects the parser on the extension's start tag, whose name marks where reading stops;
		// an immediate end tag means there is no body.
		int eventType = parser.next();
		if (eventType == XmlPullParser.END_TAG) {
			extension.timestamp = System.currentTimeMillis();
			return extension;
		}
		StringBuilder extensionBody = new StringBuilder();
		
		boolean done = false;
		while (!done) {
			if (eventType == XmlPullParser.END_TAG && parser.getName().equals(elementName)) {
				done = true;
			} else {
				if (eventType == XmlPullParser.START_TAG && parser.isEmptyElementTag()) {
					// empty element: nothing to append
				} else {
					extensionBody.append(parser.getText());
				}
			}
			if (!done) {
				eventType = parser.next();
			}
		}
		// Example: for a tstamp element whose body is 1700, the text 1700 is appended and the
		// result is 1700. A body that is not a decimal long makes Long.valueOf throw
		// NumberFormatException.
		extension.timestamp = Long.valueOf(extensionBody.toString());
		return extension;
	}

}
