package app.link

import app.ktml.KtmlSource
import app.menu.TipsProvider
import app.storage.StorageRepository
import app.webfiles.WebFilesRepository
import app.webview.PageLoader

/** A host screen that hands the browser dialogs and sheets the app's page services. */
interface AppComponentProvider {
    fun provideKtmlRepository(): PageLoader
    fun provideKtmlSource(): KtmlSource
    fun provideStorageRepository(): StorageRepository
    fun provideWebFilesRepository(): WebFilesRepository
    /**
     * The only provider that may be null, so callers must handle a host without tips.
     */
    fun provideTipsProvider(): TipsProvider?
}
