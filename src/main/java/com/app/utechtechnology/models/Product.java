/*
 * Carries one product as decoded from the getProducts and getCategoryProduct replies: an id, name,
 * des text, image string and cat_id, seven price doubles, a visible int, an amount, two sale
 * values and a file_des string. Gson creates it through the empty constructor and then sets each
 * field whose JSON key matches the field name exactly. A key missing from the reply leaves its
 * field at 0, 0.0 or null. The same object is what OnProductListener.onProductClick receives. Four
 * more constructors cover different subsets of the fields, and a field a constructor does not take
 * keeps its Java default.
 */
package com.app.utechtechnology.models;

public class Product {

    /**
     * product_id is read from the JSON key of the same name, so renaming this field breaks
     * decoding of the id.
     */
    private int product_id;

    private String name;

    private String des;

    private String image;

    private int cat_id;

    /**
     * The prices are doubles, so adding several of them can show binary rounding, for example 0.1
     * + 0.2 gives 0.30000000000000004.
     */
    private double r_sp_price;

    private double r_usd_price;

    /**
     * visible is an int rather than a boolean, so callers compare it with numbers.
     */
    private int visible;

    private int amount;

    private double r_app_price;

    private double w_usd_price;

    private double w_sp_price;

    private double w_app_price;

    /**
     * agent_sale and client_sale are set only by the 15- and 16-argument constructors, their
     * setters or decoding.
     */
    private double agent_sale;

    private double client_sale;

    /**
     * file_des is set only by the 16-argument constructor, its setter or decoding.
     */
    private String file_des;

    public String getFile_des() {
        return file_des;
    }

    public void setFile_des(String file_des) {
        this.file_des = file_des;
    }

    /**
     * Every field is set here, including file_des. Eleven of the sixteen parameters are numeric
     * and sit side by side, so a swapped pair compiles silently.
     */
    public Product(int product_id, String name, String des, String image, int cat_id, double r_sp_price, double r_usd_price, int visible, int amount, double r_app_price, double w_usd_price, double w_sp_price, double w_app_price, double agent_sale, double client_sale, String file_des) {
        this.product_id = product_id;
        this.name = name;
        this.des = des;
        this.image = image;
        this.cat_id = cat_id;
        this.r_sp_price = r_sp_price;
        this.r_usd_price = r_usd_price;
        this.visible = visible;
        this.amount = amount;
        this.r_app_price = r_app_price;
        this.w_usd_price = w_usd_price;
        this.w_sp_price = w_sp_price;
        this.w_app_price = w_app_price;
        this.agent_sale = agent_sale;
        this.client_sale = client_sale;
        this.file_des = file_des;
    }

    public double getAgent_sale() {
        return agent_sale;
    }

    public void setAgent_sale(double agent_sale) {
        this.agent_sale = agent_sale;
    }

    public double getClient_sale() {
        return client_sale;
    }

    public void setClient_sale(double client_sale) {
        this.client_sale = client_sale;
    }

    /**
     * Matches the 16-argument constructor without file_des, which therefore stays null.
     */
    public Product(int product_id, String name, String des, String image, int cat_id, double r_sp_price, double r_usd_price, int visible, int amount, double r_app_price, double w_usd_price, double w_sp_price, double w_app_price, double agent_sale, double client_sale) {
        this.product_id = product_id;
        this.name = name;
        this.des = des;
        this.image = image;
        this.cat_id = cat_id;
        this.r_sp_price = r_sp_price;
        this.r_usd_price = r_usd_price;
        this.visible = visible;
        this.amount = amount;
        this.r_app_price = r_app_price;
        this.w_usd_price = w_usd_price;
        this.w_sp_price = w_sp_price;
        this.w_app_price = w_app_price;
        this.agent_sale = agent_sale;
        this.client_sale = client_sale;
    }

    /**
     * Gson uses this constructor when decoding, so each field starts at its default before the
     * JSON values are applied.
     */
    public Product() {
    }

    /**
     * Only the id is set. For example, new Product(7) gives getProduct_id() 7, getName() null and
     * getR_usd_price() 0.0.
     */
    public Product(int product_id) {
        this.product_id = product_id;
    }

    /**
     * This constructor omits agent_sale, client_sale and file_des, leaving them at 0.0, 0.0 and
     * null.
     */
    public Product(int product_id, String name, String des, String image, int cat_id, double r_sp_price, double r_usd_price, int visible, int amount, double r_app_price, double w_usd_price, double w_sp_price, double w_app_price) {
        this.product_id = product_id;
        this.name = name;
        this.des = des;
        this.image = image;
        this.cat_id = cat_id;
        this.r_sp_price = r_sp_price;
        this.r_usd_price = r_usd_price;
        this.visible = visible;
        this.amount = amount;
        this.r_app_price = r_app_price;
        this.w_usd_price = w_usd_price;
        this.w_sp_price = w_sp_price;
        this.w_app_price = w_app_price;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public double getR_sp_price() {
        return r_sp_price;
    }

    public void setR_sp_price(double r_sp_price) {
        this.r_sp_price = r_sp_price;
    }

    public double getR_usd_price() {
        return r_usd_price;
    }

    public void setR_usd_price(double r_usd_price) {
        this.r_usd_price = r_usd_price;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getR_app_price() {
        return r_app_price;
    }

    public void setR_app_price(double r_app_price) {
        this.r_app_price = r_app_price;
    }

    public double getW_usd_price() {
        return w_usd_price;
    }

    public void setW_usd_price(double w_usd_price) {
        this.w_usd_price = w_usd_price;
    }

    public double getW_sp_price() {
        return w_sp_price;
    }

    public void setW_sp_price(double w_sp_price) {
        this.w_sp_price = w_sp_price;
    }

    public double getW_app_price() {
        return w_app_price;
    }

    public void setW_app_price(double w_app_price) {
        this.w_app_price = w_app_price;
    }


}
