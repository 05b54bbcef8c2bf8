package com.lorbezo.requirement;

/**
 * Opens the origin of a traceability element, named by the ids of its path.
 */
public interface INavigator {

	void navigate(String[] ids, String referencedId, String hint);
}
