/*
 * Carries one product's display fields through getters and setters, with no logic of its own.
 */
package com.next.easynavigationdemo.ui.weibo;

/**
 * One product of the home's grids. A product without a sale mode keeps mode 0.
 */
public class HomePageJrTjTwoBean {

    private String id;
    private String img;
    private String title;
    /**
     * Prices are kept as text, so no number format is applied here.
     */
    private String price;
    private String old_price;
    private int pdSaleMode;
    /**
     * Unlike pdSaleMode this is a boxed Integer, so it stays null until set, and it has a setter
     * only.
     */
    private Integer pdsrcarat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOld_price() {
        return old_price;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public int getPdSaleMode() {
        return pdSaleMode;
    }

    public void setPdSaleMode(int pdSaleMode) {
        this.pdSaleMode = pdSaleMode;
    }

    public void setPdsrcarat(Integer pdsrcarat) {
        this.pdsrcarat = pdsrcarat;
    }
}
