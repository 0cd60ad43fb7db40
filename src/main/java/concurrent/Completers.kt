package concurrent

import androidx.concurrent.futures.CallbackToFutureAdapter

typealias ResultCompleter = CallbackToFutureAdapter.Completer<Any?>

typealias FutureResolver = CallbackToFutureAdapter.Resolver<Any?>
