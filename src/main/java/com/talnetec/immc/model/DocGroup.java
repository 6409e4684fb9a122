/*
 * Pairs a group name with its list of Document items; the constructor and the setter both keep the
 * given list reference rather than a copy.
 */
package com.talnetec.immc.model;

import java.util.List;

public class DocGroup extends BaseModel {

    private String mGroupName;// 分组名
    private List<Document> mDocs;// 每组的教学资料

    public DocGroup() {

    }

    public DocGroup(String name, List<Document> docs) {
        mGroupName = name;
        mDocs = docs;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public List<Document> getDocs() {
        return mDocs;
    }

    public void setDocs(List<Document> docs) {
        mDocs = docs;
    }


}
