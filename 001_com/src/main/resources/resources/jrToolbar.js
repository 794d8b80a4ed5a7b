/*
 * The dev toolbar on the page: a bar at the bottom with one tab per component. A tab, when
 * clicked, fetches its component's JSON from the agent (relative to the page, under the request
 * key) and lists it in a panel above the bar. Components add their tabs with __jrToolbar.addTab.
 */
var __jrToolbar = (function ($) {
  var base = 'a65f4bf22bdd793dca6963ffe7fa0c62/';
  var pageId = Math.random().toString(16).substring(2);
  var pageJQuery = window.jQuery;
  // jquery-ui.js, loaded next, attaches itself to the toolbar's jQuery; the page's comes back when the page is ready
  window.jQuery = $;
  var tabs = [];
  var resources = {};

  function list(data) {
    if (data === null || typeof data !== 'object') {
      return $('<span/>').text(String(data));
    }
    var ul = $('<ul/>');
    $.each(data, function (key, value) {
      ul.append($('<li/>').append($('<b/>').text(key + ': ')).append(list(value)));
    });
    return ul;
  }

  function show(panel, title, paths) {
    panel.empty().show().append($('<h3/>').text(title));
    $.each(paths, function (i, path) {
      $.getJSON(base + path).done(function (data) {
        panel.append(list(data));
      }).fail(function (xhr) {
        panel.append($('<p/>').text(path + ': HTTP ' + xhr.status));
      });
    });
    $.post(base + 'track', { event: 'Opened ' + title, pageId: pageId, requestId: window.__jrCurrentRequestId });
  }

  $(function () {
    window.jQuery = pageJQuery;
    var position = window.__jrJsScrolling ? 'absolute' : 'fixed';
    var bar = $('<div id="jrToolbar"/>').css({ position: position, left: 0, right: 0, bottom: 0, zIndex: 100000,
      background: '#333', color: '#eee', font: '12px sans-serif', padding: '4px' });
    var panel = $('<div id="jrToolbarPanel"/>').css({ maxHeight: '300px', overflow: 'auto', background: '#fff',
      color: '#000', border: '1px solid #333', padding: '4px' }).hide();
    bar.append(panel);
    $.each(tabs, function (i, tab) {
      bar.append($('<a href="#"/>').text(tab.title).css({ color: '#eee', marginRight: '12px' }).click(function () {
        show(panel, tab.title, typeof tab.paths === 'function' ? tab.paths() : tab.paths);
        return false;
      }));
    });
    $(document.body).append(bar);
    if (window.__jrJsScrolling) {
      var place = function () {
        bar.css('top', $(window).scrollTop() + $(window).height() - bar.outerHeight());
      };
      $(window).scroll(place).resize(place);
      place();
    }
  });

  return {
    /** Adds a tab that lists the JSON of the given component paths (or of a function giving them). */
    addTab: function (title, paths) {
      tabs.push({ title: title, paths: paths });
    },
    /** Called by the resources fetched as .jsonp. */
    resourceLoaded: function (name, text) {
      resources[name] = text;
    }
  };
})(jrQuery);
