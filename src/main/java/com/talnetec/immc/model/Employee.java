/*
 * Represents one contact, built by Gson mapping, from a User with an optional jid, or from an
 * org.json object that substitutes defaults for null fields. unamePy packs three '|'-separated
 * spellings of the name, which isMatched searches and getCategoryString reduces to an upper-case
 * initial; both depend on the fallback that copies the plain name into all three parts. Equality
 * rests on the numeric uid alone, and getUserface turns the stored face value into an address an
 * image loader can use.
 */
package com.talnetec.immc.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.immc.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Employee extends BaseModel {
    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    private int uid;
    @SerializedName("username")
    private String uname;
    @SerializedName("py")
    private String unamePy;
    private String face;
    private String mobile;
    private int sex;
    private String email;
    @SerializedName("code")
    private String code;
    private String origin;
    private int companyId;

    private int dept_id;
    private String dept_name;

    public String getUnamePy() {
        return unamePy;
    }

    public void setUnamePy(String unamePy) {
        this.unamePy = unamePy;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /**
     * Filled from the "is_sign_in" key and kept as the raw integer.
     */
    @SerializedName("is_sign_in")
    private int signStatus;

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    /**
     * @return the origin
     */
    public String getOrigin() {
        return origin;
    }

    /**
     * @param origin the origin to set
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Employee() {
        super();
    }

    public void setFace(String face) {
        this.face = face;
    }

    public Employee(int uid) {
        this.uid = uid;
    }

    /**
     * Copies the user's fields one by one; department and company fields keep their defaults of 0
     * and null.
     */
    public Employee(User user, String jid) {
        this.uid = user.getId();
        this.uname = user.getUserName();
        this.unamePy = user.getPinYin();
        this.face = user.getFace();
        this.mobile = user.getPhoneNumber();
        this.sex = user.getSex();
        this.email = user.getEmail();
        // A non-null jid replaces the user's own code; only a null jid falls back to
        // user.getCode().
        if (jid == null)
            this.code = user.getCode();
        else
            this.code = jid;
        this.origin = user.getOrigin();
    }

    /**
     * Each getString and getInt throws JSONException when its key is absent, so every key read
     * here must be present in the object.
     */
    public Employee(JSONObject jsonData) throws JSONException {
        uid = jsonData.getInt("id");
        code = jsonData.getString("code");
        uname = jsonData.getString("username");
        email = jsonData.getString("email");
        // The text "null" is treated as absent, so sex becomes -1 and the numeric read is skipped.
        if (jsonData.getString("sex") != null && !jsonData.getString("sex").equals("null"))
            sex = jsonData.getInt("sex");
        else
            sex = -1;
        unamePy = jsonData.getString("py");
        // An empty value or "||" (three empty parts) becomes the name three times, e.g.
        // "Tom|Tom|Tom", so later splitting still finds three parts to search.
        if (unamePy == null || unamePy.equals("") || unamePy.equals("||"))
            unamePy = uname + "|" + uname + "|" + uname;
        mobile = jsonData.getString("mobile");
        face = jsonData.getString("face");
        // The same "null" check gives 0 for a missing company or department id.
        if (jsonData.getString("company_id") != null && !jsonData.getString("company_id").equals("null"))
            companyId = jsonData.getInt("company_id");
        else
            companyId = 0;
        if (jsonData.getString("dept_id") != null && !jsonData.getString("dept_id").equals("null"))
            dept_id = jsonData.getInt("dept_id");
        else
            dept_id = 0;
        dept_name = jsonData.getString("dept_name");
    }

    public int getId() {
        return uid;
    }

    public void setId(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return this.uname;
    }

    public void setName(String name) {
        this.uname = name;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getDeptId() {
        return dept_id;
    }

    public void setDeptId(int dept_id) {
        this.dept_id = dept_id;
    }

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getDeptName() {
        return dept_name;
    }

    public void setDeptName(String dept_name) {
        this.dept_name = dept_name;
    }

    /**
     * 判断关键字是否与当前成员姓名匹配
     */
    public boolean isMatched(String key) {
        // Expects unamePy to hold three parts; with "zhangsan|zs|张三" the key "zs" is found in the
        // second part and the method returns true.
        String[] pys = unamePy.split("\\|");

        if (pys[0].indexOf(key) != -1) // 全拼匹配
            return true;
        else if (pys[1].indexOf(key) != -1) // 简拼匹配
            return true;
        else if (pys[2].indexOf(key) != -1) // 汉字匹配
            return true;
        return false;
    }

    /**
     * 获取姓名拼音的首字母，转成大写
     */
    public String getCategoryString() {
        // Applies the same three-part fallback as the JSON constructor and stores it back into
        // unamePy, so the call may change the object.
        if (unamePy == null || unamePy.equals("") || unamePy.equals("||"))
            unamePy = uname + "|" + uname + "|" + uname;
        // The second part holds the initials, so "zhangsan|zs|张三" yields "zs" and then "Z"; with
        // the fallback, the first letter of the name is used.
        String simple = unamePy.split("\\|")[1];
        return simple.substring(0, 1).toUpperCase();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Two employees count as the same when their uid values match, whatever their other fields
        // hold.
        boolean same = false;
        if (o instanceof Employee) {
            Employee e = (Employee) o;
            if (e.uid == uid)
                same = true;
        }
        return same;
    }

    @Override
    public String toString() {
        return uname;
    }

    /**
     * A null face gives "", a drawable reference or full URL is returned as is, and any other
     * value is read as a relative path, so "a/b.png" becomes SERVER_STORAGE_UPLOAD_URL +
     * "a/b.png".
     */
    public String getUserface() {
        String output="";
        if (face == null) {
            output = "";
        } else if (face.startsWith(LoadImageUtil.PREFIX_DRAWABLE)) {
            output = face;
        } else if (StringUtil.isUrl(face)) {
            output = face;
        } else {
            output=AppConfig.SERVER_STORAGE_UPLOAD_URL + face;
        }
        return output;
    }

}
