/*
 * Entity for one ID photo spec, holding its name, physical and pixel sizes, print settings and
 * server bookkeeping times. DaoManager fills the table from the idphotos array of idphoto.json
 * with Gson, which sets fields by their names, so JSON keys must match names such as mWidth.
 * HomeActivity shows specs whose recommendTime is above zero and uses id to open the details
 * screen.
 */
package com.telririx.brainidphoto.dao;

public class Idphoto {

    /**
     * Null until the row is inserted; HomeActivity stores it as the row tag and passes it as the
     * "id" extra.
     */
    private Long id;
    private String name;
    /**
     * mWidth and mHeight are shown with an mm suffix, pWidth and pHeight with px.
     */
    private Integer mWidth;
    private Integer mHeight;
    private Integer pWidth;
    private Integer pHeight;
    private Integer dpi;
    /**
     * The only primitive field, so a spec without a price in the JSON gets 0, while missing boxed
     * fields stay null.
     */
    private float price;
    private Integer ephoto;
    private Integer typesetting;
    private String bgColor;
    private String fileSize;
    private String fileFormat;
    private Integer isPrint;
    private Integer pId;
    private Long createTime;
    /**
     * Above zero marks a common spec; larger values are listed first on the home screen.
     */
    private Long recommendTime;
    private Long cloudUpdateTime;
    /**
     * Server id; getIdphotoLists leaves cloud id 1 out, and getIdphotoByCloudID matches server
     * specs by it.
     */
    private Long cloudId;

    /**
     * Arguments follow the field order, one per field.
     */
    public Idphoto(Long id, String name, Integer mWidth, Integer mHeight, Integer pWidth, Integer pHeight, Integer dpi, float price, Integer ephoto, Integer typesetting, String bgColor, String fileSize, String fileFormat, Integer isPrint, Integer pId, Long createTime, Long recommendTime, Long cloudUpdateTime, Long cloudId) {
        this.id = id;
        this.name = name;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.pWidth = pWidth;
        this.pHeight = pHeight;
        this.dpi = dpi;
        this.price = price;
        this.ephoto = ephoto;
        this.typesetting = typesetting;
        this.bgColor = bgColor;
        this.fileSize = fileSize;
        this.fileFormat = fileFormat;
        this.isPrint = isPrint;
        this.pId = pId;
        this.createTime = createTime;
        this.recommendTime = recommendTime;
        this.cloudUpdateTime = cloudUpdateTime;
        this.cloudId = cloudId;
    }

    /**
     * Gson uses this constructor when reading specs from JSON, so fields absent from the JSON keep
     * their defaults.
     */
    public Idphoto() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter names capitalise the first letter after get, so mWidth is read through getMWidth, as
     * HomeActivity does.
     */
    public Integer getMWidth() {
        return this.mWidth;
    }

    public void setMWidth(Integer mWidth) {
        this.mWidth = mWidth;
    }

    public Integer getMHeight() {
        return this.mHeight;
    }

    public void setMHeight(Integer mHeight) {
        this.mHeight = mHeight;
    }

    public Integer getPWidth() {
        return this.pWidth;
    }

    public void setPWidth(Integer pWidth) {
        this.pWidth = pWidth;
    }

    public Integer getPHeight() {
        return this.pHeight;
    }

    public void setPHeight(Integer pHeight) {
        this.pHeight = pHeight;
    }

    public Integer getDpi() {
        return this.dpi;
    }

    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    public float getPrice() {
        return this.price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Integer getEphoto() {
        return this.ephoto;
    }

    public void setEphoto(Integer ephoto) {
        this.ephoto = ephoto;
    }

    public Integer getTypesetting() {
        return this.typesetting;
    }

    public void setTypesetting(Integer typesetting) {
        this.typesetting = typesetting;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileFormat() {
        return this.fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public Integer getIsPrint() {
        return this.isPrint;
    }

    public void setIsPrint(Integer isPrint) {
        this.isPrint = isPrint;
    }

    public Integer getPId() {
        return this.pId;
    }

    public void setPId(Integer pId) {
        this.pId = pId;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getRecommendTime() {
        return this.recommendTime;
    }

    public void setRecommendTime(Long recommendTime) {
        this.recommendTime = recommendTime;
    }

    public Long getCloudUpdateTime() {
        return this.cloudUpdateTime;
    }

    public void setCloudUpdateTime(Long cloudUpdateTime) {
        this.cloudUpdateTime = cloudUpdateTime;
    }

    public Long getCloudId() {
        return this.cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
