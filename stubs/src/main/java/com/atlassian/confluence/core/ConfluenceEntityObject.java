// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.core;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Date;

public abstract class ConfluenceEntityObject implements Cloneable {

	private long id;
	private Date creationDate;
	private Date lastModificationDate;
	private ConfluenceUser creator;
	private ConfluenceUser lastModifier;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIdAsString() {
		return String.valueOf(id);
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	public ConfluenceUser getCreator() {
		return creator;
	}

	public void setCreator(ConfluenceUser creator) {
		this.creator = creator;
	}

	public ConfluenceUser getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(ConfluenceUser lastModifier) {
		this.lastModifier = lastModifier;
	}

	public String getLastModifierName() {
		return lastModifier == null ? null : lastModifier.getName();
	}

	public Date getCurrentDate() {
		return new Date();
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Entities are equal when they are of the same class and have the same id (once saved). */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || other.getClass() != getClass() || id == 0) {
			return false;
		}
		return id == ((ConfluenceEntityObject) other).id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
