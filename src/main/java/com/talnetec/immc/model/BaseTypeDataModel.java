/*
 * Holds the typed attachment list parsed from "type_data" and gives typed views of it. Each getter
 * scans the list on first use and caches what it finds in a helper field, and the setters replace
 * that cache directly. Once a cache is filled, later changes to typeDataList are not seen.
 */
package com.talnetec.immc.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseTypeDataModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	@SerializedName("type_data")
	protected List<TypeData> typeDataList;

	// 这4个属性为辅助字段，非服务器返回字段，目的在于方便从typedatas列表中获取不同类型的typedata
	protected ArrayList<AttachPic> attachPics;
	protected ArrayList<AttachFile> attachFiles;
	protected AttachTinyLink attachTinyLink;

	protected ServingMessageTransactionCard servingMessageTransactionCard;

	public ArrayList<AttachPic> getAttachPics() {
		// Builds the list on the first call; a null typeDataList gives an empty list. Setting null
		// through the setter makes the next call rebuild it.
		if (attachPics == null) {
			attachPics = new ArrayList<AttachPic>();
			if (typeDataList != null) {
				for (TypeData td : typeDataList) {
					if (td instanceof AttachPic) {
						attachPics.add((AttachPic) td);
					}
				}
			}
		}
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	public ArrayList<AttachFile> getAttachFiles() {
		if (attachFiles == null) {
			attachFiles = new ArrayList<AttachFile>();
			if (typeDataList != null) {
				for (TypeData td : typeDataList) {
					if (td instanceof AttachFile) {
						attachFiles.add((AttachFile) td);
					}
				}
			}
		}
		return attachFiles;
	}

	public void setAttachFiles(ArrayList<AttachFile> attachFiles) {
		this.attachFiles = attachFiles;
	}

	public AttachTinyLink getAttachTinyLink() {
		// Takes the first AttachTinyLink in list order. When none exists the field stays null, so
		// every call scans the list again.
		if (attachTinyLink == null && typeDataList != null) {
			for (TypeData td : typeDataList) {
				if (td instanceof AttachTinyLink) {
					attachTinyLink = (AttachTinyLink) td;
					break;
				}
			}
		}
		return attachTinyLink;
	}

	public void setAttachTinyLink(AttachTinyLink attachTinyLink) {
		this.attachTinyLink = attachTinyLink;
	}

	public ServingMessageTransactionCard getServingMessageTransactionCard() {
		if (servingMessageTransactionCard == null && typeDataList != null) {
			for (TypeData td : typeDataList) {
				// The card is not itself a list entry; it sits as the value of a RegularTypeData.
				// The first such value that is a ServingMessageTransactionCard is used.
				if (td instanceof RegularTypeData) {
					RegularTypeData.RegularTypeDataValue value = ((RegularTypeData) td).getValue();
					if (value instanceof ServingMessageTransactionCard) {
						servingMessageTransactionCard = (ServingMessageTransactionCard)value;
						break;
					}
				}
			}
		}
		return servingMessageTransactionCard;
	}

	public void setServingMessageTransactionCard(ServingMessageTransactionCard servingMessageTransactionCard) {
		this.servingMessageTransactionCard = servingMessageTransactionCard;
	}
	
	

}
