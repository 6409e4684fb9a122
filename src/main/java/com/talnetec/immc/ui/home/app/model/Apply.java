/*
 * Gives this kind of item its own type; it adds nothing to BaseModel but a serial version.
 */
package com.talnetec.immc.ui.home.app.model;

import com.talnetec.immc.model.BaseModel;

/**
 * An application of the work flow module; like Approval, its callers read nothing beyond BaseModel.
 */
public class Apply extends BaseModel {

	private static final long serialVersionUID = 1L;

}
