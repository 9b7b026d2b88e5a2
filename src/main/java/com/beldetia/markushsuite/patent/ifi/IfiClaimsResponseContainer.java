package com.beldetia.markushsuite.patent.ifi;

/**
 * The envelope of an IFI CLAIMS response: its status ("success" or an error) around the content
 * that subclasses hold. flexjson fills it through the public setters.
 */
public class IfiClaimsResponseContainer {
    private static final String SUCCESS = "success";

    String status;

    public IfiClaimsResponseContainer() {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(status);
    }
}
