/*
 * Reads an XML reply into public fields: parse takes the root element and fills status, error and
 * the interruptions array in turn, each step looking up tags anywhere below the root. Tag text is
 * taken through getTagValue, which yields null for a missing or empty tag.
 */
package com.ad4screen.sdk.service.modules.tracking;

import com.ad4screen.sdk.common.UrlEncoder;
import com.ad4screen.sdk.service.modules.tracking.interruption.InterruptionService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InterruptionResponse {
    public String status;
    public String error;

    public InterruptionService[] interruptions;

    public void parse(Document doc) {
        parseStatus(doc.getDocumentElement());
        parseError(doc.getDocumentElement());
        parseInterruptions(doc.getDocumentElement());
    }

    private void parseStatus(Element root) {
        String value = getTagValue("status", root);
        // A status of "continue" leaves the field as it was; any other value, including null for a
        // missing tag, replaces it.
        if (!"continue".equals(value)) {
            this.status = value;
        }
    }

    private void parseError(Element root) {
        this.error = getTagValue("error", root);
    }

    private void parseInterruptions(Element root) {
        List<InterruptionService> interruptionList = new ArrayList<InterruptionService>();
        NodeList nodes = root.getElementsByTagName("interruptionService");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            InterruptionService service = new InterruptionService();
            // getAttribute returns an empty string, not null, when the attribute is absent.
            service.serviceName = element.getAttribute("ns1:serviceName");
            service.frequency = UrlEncoder.valueOrDefault(getTagValue("frequency", element), 0);
            service.date = UrlEncoder.valueOrDefault(getTagValue("date", element), 0l);
            interruptionList.add(service);
        }
        // With no matching elements this yields an empty array rather than null.
        this.interruptions = interruptionList.toArray(new InterruptionService[interruptionList.size()]);
    }

    private String getTagValue(String sTag, Element eElement) {
        // Matches descendants at any depth, so only the first in document order counts.
        NodeList nlList = eElement.getElementsByTagName(sTag);
        if (nlList.getLength() > 0) {
            Node nValue = nlList.item(0);
            NodeList nl = nValue.getChildNodes();
            if (nl.getLength() > 0) {
                Node value = nl.item(0);
                return value.getNodeValue();
            }
        }

        return null;
    }
}
