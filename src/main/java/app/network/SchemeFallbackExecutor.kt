package app.network

import app.ktml.KtmlSource
import io.reactivex.Scheduler

/** The network client the web-file downloads use; execute() sends on the caller's thread. */
class SchemeFallbackExecutor(
    schemes: KtmlSource,
    scheduler: Scheduler,
    staticPart: StaticPart,
    dynamicPart: DynamicPartSource
) : NetworkClient(schemes, scheduler, staticPart, dynamicPart)
