/*
 * Page functions shared by the document viewer and the Markush preview, called from Java.
 * window.serviceBridge is bound by Java after each completed load.
 */
var beldetiaScripts = window.beldetiaScripts || {};

/** Answers through the bridge, so Java knows that the page and the bridge are up. */
beldetiaScripts.status = function () {
    window.serviceBridge.statusCallback();
};

/** The scroll offsets, as int32 numbers (Java reads anything else as 0). */
beldetiaScripts.currentScrollTop = function () {
    return window.pageYOffset | 0;
};

beldetiaScripts.currentScrollLeft = function () {
    return window.pageXOffset | 0;
};

beldetiaScripts.jumpTo = function (top, left) {
    window.scrollTo(left, top);
};
