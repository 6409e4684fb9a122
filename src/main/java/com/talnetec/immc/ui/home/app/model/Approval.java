/*
 * Declares a BaseModel subclass that adds nothing beyond a fixed serialVersionUID.
 */
package com.talnetec.immc.ui.home.app.model;

import com.talnetec.immc.model.BaseModel;

public class Approval extends BaseModel {

	private static final long serialVersionUID = 1L;

}
