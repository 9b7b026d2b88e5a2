/*
 * Page functions of the document viewer, called from Java: structure selection (jQuery UI
 * selectable), text selection, reference markers, search, and the annotation mode in which the
 * selected text is fixed or linked as a structure annotation.
 * An annotation is an element of class "chem" with a unique data-uid attribute whose leading digits
 * give its position; data-smiles, data-name and data-source hold its structure, name and source.
 * Reference markers use the class extendedSelection, which saving strips like ui-selected.
 * Reference lists are comma separated uids. Java binds window.selectionBridge,
 * window.referenceLinkingService and window.serviceBridge after each completed load.
 */
(function ($, scripts) {
    var ANNOTATION = '.chem';
    var structureMode = false;
    var annotationMode = false;
    var referenceScrolling = true;
    // The range taken by getSelection, kept while a dialog has the focus
    var savedRange = null;

    function split(list) {
        return list ? list.split(',') : [];
    }

    /** The annotations whose uids are in the comma separated list */
    function annotations(list) {
        var uids = split(list);
        return $(ANNOTATION).filter(function () {
            return $.inArray(this.getAttribute('data-uid'), uids) >= 0;
        });
    }

    function uidsOf(elements) {
        return elements.map(function () {
            return this.getAttribute('data-uid');
        }).get().join(',');
    }

    function startSelectable() {
        $('body').selectable({
            filter: ANNOTATION,
            selected: function (event, ui) {
                window.selectionBridge.select(ui.selected.getAttribute('data-uid'));
            },
            unselected: function (event, ui) {
                window.selectionBridge.deselect(ui.unselected.getAttribute('data-uid'));
            },
            stop: function () {
                window.selectionBridge.stopSelection();
            }
        });
    }

    /** Selected structures keep their ui-selected class, so they stay selected across modes. */
    function stopSelectable() {
        if ($('body').data('ui-selectable')) {
            $('body').selectable('destroy');
        }
    }

    scripts.structureSelectionMode = function () {
        structureMode = true;
        if (!annotationMode) {
            startSelectable();
        }
    };

    scripts.textSelectionMode = function () {
        structureMode = false;
        stopSelectable();
    };

    scripts.markReference = function (uid) {
        annotations(uid).addClass('extendedSelection');
    };

    scripts.clearReferenceMarkers = function () {
        $('.extendedSelection').removeClass('extendedSelection');
    };

    scripts.setReferenceScrolling = function (enabled) {
        referenceScrolling = enabled;
    };

    scripts.scrollToDefinition = function (uid) {
        var element = annotations(uid)[0];
        if (referenceScrolling && element) {
            element.scrollIntoView();
        }
    };

    scripts.search = function (text, caseSensitive, backwards, wrapAround, wholeWord, inFrames, showDialog) {
        if (text) {
            window.find(text, caseSensitive, backwards, wrapAround, wholeWord, inFrames, showDialog);
        }
    };

    /** The next (or previous) text node of the page that holds text */
    function adjacentText(node, forward) {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, function (text) {
            return text.length ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_SKIP;
        });
        walker.currentNode = node;
        return forward ? walker.nextNode() : walker.previousNode();
    }

    /**
     * The current text selection, or the one saved by getSelection. A boundary at the edge of a text
     * node, as the mouse sets it around a whole mention, is moved into the adjacent text it selects.
     */
    function range() {
        var selection = window.getSelection();
        var r = selection.rangeCount && !selection.isCollapsed ? selection.getRangeAt(0).cloneRange() : savedRange;
        var text = r && r.startContainer.nodeType === Node.TEXT_NODE && r.startOffset === r.startContainer.length
                && adjacentText(r.startContainer, true);
        if (text) {
            r.setStart(text, 0);
        }
        text = r && r.endContainer.nodeType === Node.TEXT_NODE && r.endOffset === 0 && adjacentText(r.endContainer, false);
        if (text) {
            r.setEnd(text, text.length);
        }
        return r;
    }

    function owner(node) {
        return $(node).closest(ANNOTATION)[0] || null;
    }

    /** The selected text; its range is kept for the linking that follows. */
    scripts.getSelection = function () {
        var r = range();
        savedRange = r ? r.cloneRange() : null;
        return r ? $.trim(r.toString()) : '';
    };

    /** True when the selection holds text and starts and ends in the same annotation or outside any. */
    scripts.checkSelection = function () {
        var r = range();
        return !!r && $.trim(r.toString()) !== '' && owner(r.startContainer) === owner(r.endContainer);
    };

    /** The annotations that the selected text would replace: the one around it or those inside it */
    scripts.getConflictingReferences = function () {
        var r = range();
        return r ? uidsOf($(ANNOTATION).filter(function () {
            return r.intersectsNode(this);
        })) : '';
    };

    /** A new uid after the preceding annotation: its position digits and the first free suffix */
    function newUid(element) {
        var all = $(ANNOTATION);
        var index = all.index(element);
        var base = index > 0 ? /^\d*/.exec(all.eq(index - 1).attr('data-uid'))[0] : '';
        base = base || '0';
        var suffix = 1;
        while (annotations(base + '-' + suffix).length) {
            suffix++;
        }
        return base + '-' + suffix;
    }

    /**
     * Makes the selected text a new annotation in place of the conflicting ones.
     * Returns the given references followed by the uid of the new annotation.
     */
    scripts.linkReference = function (refIds) {
        var r = range();
        var conflicts = scripts.getConflictingReferences();
        var span = document.createElement('span');
        span.className = 'chem';
        span.appendChild(r.extractContents());
        r.insertNode(span);
        scripts.removeAnnotations(conflicts);
        var uid = newUid(span);
        span.setAttribute('data-uid', uid);
        savedRange = null;
        window.getSelection().removeAllRanges();
        return split(refIds).concat(uid).join(',');
    };

    scripts.updateMoleculeWithReferences = function (refIds, structure) {
        annotations(refIds).attr('data-smiles', structure);
    };

    /** Spans are unwrapped, other elements lose their annotation attributes; the text stays. */
    scripts.removeAnnotations = function (refIds) {
        annotations(refIds).each(function () {
            if (this.tagName === 'SPAN') {
                $(this).replaceWith($(this).contents());
            } else {
                $(this).removeClass('chem ui-selected ui-selectee extendedSelection')
                        .removeAttr('data-uid data-smiles data-name data-source');
            }
        });
    };

    scripts.enterAnnotationMode = function () {
        annotationMode = true;
        stopSelectable();
        $('body').addClass('annotationMode');
    };

    scripts.exitAnnotationMode = function () {
        annotationMode = false;
        savedRange = null;
        $('body').removeClass('annotationMode');
        if (structureMode) {
            startSelectable();
        }
    };

    $(document).on('selectionchange', function () {
        if (annotationMode && window.referenceLinkingService) {
            window.referenceLinkingService.onTextSelectionChange(scripts.checkSelection());
        }
    });

    // Escape clears the structure selection
    $(document).on('keydown', function (event) {
        if (event.which === 27 && structureMode && !annotationMode && window.selectionBridge) {
            $('.ui-selected').removeClass('ui-selected');
            window.selectionBridge.deselectAll();
        }
    });

    // The toolbar starts in structure selection mode
    $(function () {
        scripts.structureSelectionMode();
    });
})(jQuery, beldetiaScripts);
