/*
 * Holds the whole mall homepage configuration as one bean: a page config service builds each part
 * separately as a json-lib JSONObject or JSONArray, sets it here and returns the bean as a unit.
 * The bean keeps no rules of its own, and any part that is never set stays null.
 */
package kd.scm.mal.webapi.dto;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 商城首页配置内容
 */
public class MainPageConfigDto {
    /**
     * Page-wide constants; the page test reads a currencySymbol entry from this object.
     */
    private JSONObject constant;
    private JSONObject source;
    /**
     * An array rather than an object; the page test reads the menuItems list of its first entry.
     */
    private JSONArray topMenuItem;
    private JSONObject cart;
    private JSONObject nav;
    /**
     * Only the new-style builder AbstractMainPageConfigServiceNew sets this part and bottombox;
     * the old-style builder leaves both null.
     */
    private JSONObject showMainPage;
    private JSONObject logo;
    private JSONObject swiper;
    private JSONObject storeBody;
    private JSONObject bottombox;
    private JSONObject catGoodsShow;
    /**
     * Array of card blocks; the new-style builder fills it last, from the same component rows as
     * the other parts.
     */
    private JSONArray cardBody;

    public JSONObject getConstant() {
        return constant;
    }

    public void setConstant(JSONObject constant) {
        this.constant = constant;
    }

    public JSONObject getSource() {
        return source;
    }

    public void setSource(JSONObject source) {
        this.source = source;
    }

    public JSONArray getTopMenuItem() {
        return topMenuItem;
    }

    public void setTopMenuItem(JSONArray topMenuItem) {
        this.topMenuItem = topMenuItem;
    }

    public JSONObject getCart() {
        return cart;
    }

    public void setCart(JSONObject cart) {
        this.cart = cart;
    }

    public JSONObject getNav() {
        return nav;
    }

    public void setNav(JSONObject nav) {
        this.nav = nav;
    }

    public JSONObject getShowMainPage() {
        return showMainPage;
    }

    public void setShowMainPage(JSONObject showMainPage) {
        this.showMainPage = showMainPage;
    }

    public JSONObject getLogo() {
        return logo;
    }

    public void setLogo(JSONObject logo) {
        this.logo = logo;
    }

    public JSONObject getSwiper() {
        return swiper;
    }

    public void setSwiper(JSONObject swiper) {
        this.swiper = swiper;
    }

    public JSONObject getStoreBody() {
        return storeBody;
    }

    public void setStoreBody(JSONObject storeBody) {
        this.storeBody = storeBody;
    }

    public JSONObject getBottombox() {
        return bottombox;
    }

    public void setBottombox(JSONObject bottombox) {
        this.bottombox = bottombox;
    }

    public JSONObject getCatGoodsShow() {
        return catGoodsShow;
    }

    public void setCatGoodsShow(JSONObject catGoodsShow) {
        this.catGoodsShow = catGoodsShow;
    }

    public JSONArray getCardBody() {
        return cardBody;
    }

    public void setCardBody(JSONArray cardBody) {
        this.cardBody = cardBody;
    }
}
