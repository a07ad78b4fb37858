/*
 * Holds one entry of three strings, slider, slider_id and slider_type, that are set through the
 * constructor or setters and read back unchanged by the getters.
 */
package com.ixlelin.model;

public class SliderItem {
    private String slider;
    private String slider_id;
    private String slider_type;

    /**
     * Leaves all three strings null until the setters fill them, so readers must expect null.
     */
    public SliderItem(){

    }

    public SliderItem(String slider, String slider_id, String slider_type) {
        this.slider = slider;
        this.slider_id = slider_id;
        this.slider_type = slider_type;
    }

    public String getSlider() {
        return slider;
    }

    public String getSlider_id() {
        return slider_id;
    }

    public String getSlider_type() {
        return slider_type;
    }

    public void setSlider(String slider) {
        this.slider = slider;
    }

    public void setSlider_id(String slider_id) {
        this.slider_id = slider_id;
    }

    public void setSlider_type(String slider_type) {
        this.slider_type = slider_type;
    }
}
