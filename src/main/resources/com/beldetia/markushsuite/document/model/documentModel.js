/*
 * Collects the structure annotations of an annotated document for DocumentModelBuilder, which runs
 * this after jQuery, with the page's own scripts disabled. An annotation is an element of class
 * "chem" with a data-uid attribute and optional data-smiles, data-name and data-source attributes.
 */
var documentModelBuilder = {
    getDocumentModel: function () {
        return JSON.stringify($('.chem[data-uid]').map(function () {
            var e = $(this);
            return {
                uid: e.attr('data-uid'),
                smiles: e.attr('data-smiles') || '',
                name: e.attr('data-name') || '',
                source: e.attr('data-source') || ''
            };
        }).get());
    }
};
