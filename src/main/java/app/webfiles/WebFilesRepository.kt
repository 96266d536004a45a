package app.webfiles

/** Where the browser's web.js and web.css come from (the bundled copies, or newer downloads). */
interface WebFilesRepository
