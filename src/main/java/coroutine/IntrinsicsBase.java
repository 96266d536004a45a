package coroutine;

/**
 * Empty base of the CoroutineIntrinsics facade (the split file-facade of its Kotlin original).
 */
public class IntrinsicsBase {
}
