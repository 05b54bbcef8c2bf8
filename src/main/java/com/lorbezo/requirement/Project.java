package com.lorbezo.requirement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The traceability project of an Eclipse project: the requirement documents it holds, and the
 * cover links that wait for their requirement to turn up.
 */
public class Project {

	protected List<Document> documents = new ArrayList<Document>();

	protected List<CoverLink> unresolvedCoverLinks = new ArrayList<CoverLink>();

	/**
	 * Adds the document and resolves every waiting cover link whose requirement it holds.
	 */
	public void addDocument(Document document) {
		documents.add(document);
		for (Iterator<CoverLink> i = unresolvedCoverLinks.iterator(); i.hasNext();) {
			CoverLink coverLink = i.next();
			if (findRequirement(document, coverLink.getReferencedId()) != null) {
				coverLink.setUnresolved(false);
				i.remove();
			}
		}
	}

	public Requirement getRequirement(String id) {
		Document document = getDocument(id);
		return document == null ? null : findRequirement(document, id);
	}

	/**
	 * The document that defines the requirement with this id, or null.
	 */
	public Document getDocument(String requirementId) {
		for (Document document : documents) {
			if (findRequirement(document, requirementId) != null) {
				return document;
			}
		}
		return null;
	}

	protected static Requirement findRequirement(HierarchicalElement element, String id) {
		for (HierarchicalElement child : element.getChildren()) {
			if (child instanceof Requirement && id.equals(child.getId())) {
				return (Requirement) child;
			}
			Requirement requirement = findRequirement(child, id);
			if (requirement != null) {
				return requirement;
			}
		}
		return null;
	}
}
