/*
 * Holds five independent boolean display and input flags for a type data field, all false until
 * set. They can be read and written through their own accessors, or by the exact, case-sensitive
 * names isDisabled, isHidden, isMandatory, isOmitted and isReadOnly. clone gives an independent
 * copy.
 */
package com.welbera.cbif.etp.base.typeData;

import com.welbera.cbif.etp.base.ETPException;

public class ETPTypeDataState implements TypeDataState {
	private boolean isMandatory = false;
	private boolean isHidden = false;
	private boolean isReadOnly = false;
	private boolean isDisabled = false;
	private boolean isOmitted = false;

	/**
	 * Returns the state with the given name; unknown names give false.
	 */
	public boolean getStateValue(String state) throws ETPException {
		// Names are compared case-sensitively, so "ismandatory" falls through to false and cannot
		// be told apart from an unset flag.
		if ("isDisabled".equals(state)) {
			return isDisabled;
		}
		if ("isHidden".equals(state)) {
			return isHidden;
		}

		if ("isMandatory".equals(state)) {
			return isMandatory;
		}

		if ("isOmitted".equals(state)) {
			return isOmitted;
		}

		if ("isReadOnly".equals(state)) {
			return isReadOnly;
		}

		return false;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public boolean isOmitted() {
		return isOmitted;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	public void setOmitted(boolean isOmitted) {
		this.isOmitted = isOmitted;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/**
	 * Sets the state with the given name; unknown names are ignored.
	 */
	public void setStateValue(String state, boolean value) throws ETPTypeDataException {
		// Unknown or null names change nothing and raise no error, despite the declared exception.
		if ("isDisabled".equals(state)) {
			this.setDisabled(value);
		} else if ("isHidden".equals(state)) {
			this.setHidden(value);
		} else if ("isMandatory".equals(state)) {
			this.setMandatory(value);
		} else if ("isOmitted".equals(state)) {
			this.setOmitted(value);
		} else if ("isReadOnly".equals(state)) {
			this.setReadOnly(value);
		}
	}

	/**
	 * A new instance is filled through the setters rather than by Object.clone, so later changes
	 * to either object do not affect the other.
	 */
	public Object clone() {
		ETPTypeDataState std = new ETPTypeDataState();
		std.setDisabled(this.isDisabled);
		std.setHidden(this.isHidden);
		std.setMandatory(this.isMandatory);
		std.setOmitted(this.isOmitted);
		std.setReadOnly(this.isReadOnly);
		return std;
	}
}
