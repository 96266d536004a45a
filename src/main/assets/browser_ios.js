// web.js: the page script of the browser template (written for this project). It puts the
// page's html into #content, sends forms through galaBrowser and answers the app's calls.
(function () {
    var content = document.getElementById('content');
    if (content && typeof html === 'string') content.innerHTML = html;

    function fields(form) {
        var data = {};
        var els = form ? form.elements : document.querySelectorAll('input,select,textarea');
        for (var i = 0; i < els.length; i++) {
            var e = els[i];
            if (!e.name || ((e.type === 'checkbox' || e.type === 'radio') && !e.checked)) continue;
            data[e.name] = e.value;
        }
        return data;
    }

    window.getStringifiedJsonPostParams = function () { return JSON.stringify(fields(document.forms[0])); };

    function formParams() {
        var data = fields(null), s = '';
        for (var k in data) s += '"' + k + '"="' + String(data[k]).replace(/"/g, '&quot;') + '"&';
        return s;
    }

    window.getPageInformation = function (action) {
        galaBrowser.getPageInformation(action, String(window.scrollY || 0), formParams());
    };
    window.recoveryCode = function () { galaBrowser.recoveryCode(formParams()); };
    window.setWindowScroll = function (y) { window.scrollTo(0, parseInt(y, 10) || 0); };
    window.setInputValue = function (name, value) {
        var e = document.getElementsByName(name)[0];
        if (e) e.value = value;
    };
    window.__pasteSmileAtPos = function (id, pos, text) {
        var e = document.getElementById(id);
        if (!e) return;
        e.value = e.value.substring(0, pos) + text + e.value.substring(pos);
    };

    function emit(name, detail) { document.dispatchEvent(new CustomEvent(name, { detail: detail })); }
    window.emitReceivedFromSocket = function (observer, message) { emit('socketmessage', { observer: observer, message: message }); };
    window.emitBrowserFolded = function () { emit('browserfolded', {}); };
    window.emitBrowserUnfolded = function (reason, seconds) { emit('browserunfolded', { reason: reason, seconds: seconds }); };
    window.emitParseCompleted = function (type, seconds) { emit('parsecompleted', { type: type, seconds: seconds }); };

    document.addEventListener('submit', function (ev) {
        ev.preventDefault();
        var form = ev.target;
        var url = form.getAttribute('action') || extraInformation.curUrl, data = JSON.stringify(fields(form));
        // the planet panel's older bridge (JsBridge) posts forms through loadAdUrl
        if (galaBrowser.sendPost) galaBrowser.sendPost(url, data, '1'); else galaBrowser.loadAdUrl(url, data);
    }, true);

    // the newer bridge takes the report as JSON; the planet panel's older bridge (JsBridge) as a command link
    if (!galaBrowser.callback) location.href = 'js: endPageLoading ' + (window.scrollY || 0) + ' 0 hlinks:';
    else galaBrowser.callback('js: endPageLoading ' + JSON.stringify({
        'body-offset-height': document.body.offsetHeight,
        'body-scroll-top': window.scrollY || 0,
        'refresh-on-back': false,
        'hlinks': {},
        'notes': []
    }));
})();
