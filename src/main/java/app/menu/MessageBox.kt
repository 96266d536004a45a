package app.menu

/** A message box a page shows: MessageBox is the name the bridge uses for Message2. */
typealias MessageBox = Message2
