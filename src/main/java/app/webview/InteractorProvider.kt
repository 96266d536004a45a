package app.webview

/** A host screen that takes the browser's navigation (handed on to the presenter, unread). */
interface InteractorProvider
