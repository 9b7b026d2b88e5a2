/*
 * Describes the JSON body returned by the patent search and turns it into a list of document
 * descriptors. The nested Content, Response and DocumentDescriptor beans mirror the path
 * content.response.docs, and fromJson tells the flexjson deserializer which class to build at each
 * point of that path. The success flag comes from the inherited container; on failure the list is
 * empty.
 */
package com.beldetia.markushsuite.patent.ifi;

import flexjson.JSONDeserializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IfiClaimsSearchResponse extends IfiClaimsResponseContainer {
    Content content;

    public IfiClaimsSearchResponse() {
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public static class Content {
        Response response;

        public Content() {
        }

        public Response getResponse() {
            return response;
        }

        public void setResponse(Response response) {
            this.response = response;
        }
    }

    public static class Response {
        List<DocumentDescriptor> docs;

        public Response() {
        }

        public List<DocumentDescriptor> getDocs() {
            return docs;
        }

        public void setDocs(List<DocumentDescriptor> docs) {
            this.docs = docs;
        }
    }

    public static class DocumentDescriptor {
        String ucid;
        /**
         * Both title lists default to empty so convert can call isEmpty when the JSON omits a
         * field.
         */
        List<String> titleEn = Collections.emptyList();
        List<String> title = Collections.emptyList();

        public DocumentDescriptor() {
        }

        public String getUcid() {
            return ucid;
        }

        public void setUcid(String ucid) {
            this.ucid = ucid;
        }

        public List<String> getTitle() {
            return title;
        }

        public List<String> getTitleEn() {
            return titleEn;
        }

        /**
         * The setter names, not the field names, bind the JSON keys ttl and ttl_en to title and
         * titleEn.
         */
        public void setTtl(List<String> ttl) {
            this.title = ttl;
        }

        public void setTtl_en(List<String> ttl_en) {
            this.titleEn = ttl_en;
        }

        @Override
        public String toString() {
            return "DocumentDescriptor [ucid=" + ucid + ", titleEn=" + titleEn + ", title=" + title + "]";
        }
    }

    /**
     * The .values paths set the element class of the docs list, so its entries become
     * DocumentDescriptor objects instead of generic maps.
     */
    public static List<DocumentDescriptor> fromJson(String json) {
        // @formatter:off
        IfiClaimsSearchResponse response = (IfiClaimsSearchResponse) new JSONDeserializer()
                .use("content", Content.class)
                .use("content.response", Response.class)
                .use("content.response.docs", ArrayList.class)
                .use("content.response.docs.values", DocumentDescriptor.class)
                .use("content.response.docs.values",DocumentDescriptor.class)
                .use("content.response.docs.values.ucid", String.class)
                .deserialize(json, IfiClaimsSearchResponse.class);
        // @formatter:on
        if (response.isSuccess()) {
            return response.getContent().getResponse().getDocs();
        }
        return Collections.emptyList();
    }
}
