package pending

import com.google.common.util.concurrent.ListenableFuture

typealias FutureResult = ListenableFuture<Any?>
