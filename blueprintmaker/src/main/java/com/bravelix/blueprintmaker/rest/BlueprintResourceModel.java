/*
 * Holds the body of REST responses, which JAXB writes as a "results" element in XML or JSON
 * straight from its fields.
 */
package com.bravelix.blueprintmaker.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class is used internally to create the XML or JSON responses for REST API calls.
 */
@XmlRootElement(name = "results")
@XmlAccessorType(XmlAccessType.FIELD)
public class BlueprintResourceModel {
	
	/**
	 * JAXB needs this no-argument constructor to create instances.
	 */
	public BlueprintResourceModel() {
	}
	
	public BlueprintResourceModel(String message) {
		this.message = message;
	}
	
	/**
	 * Each constructor sets at most one field, so a response carries either a message or a page id
	 * and the rest stay null.
	 */
	public BlueprintResourceModel(Long pageId) {
		this.pageId = pageId; 
	}

	@XmlElement
	protected String results;

	@XmlElement
	protected String message;
	
	@XmlElement
	protected Long pageId;

	public String getMessage() {
		return message;
	}

	public Long getPageId() {
		return pageId;
	}
	
	public String getResults() {
		return results;
	}
}
