package androidx.databinding

/**
 * What the data-binding compiler would generate: DataBindingUtil finds the app's bindings
 * through this class.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(com.common.game.databinding.AppDataBinderMapper())
    }
}

/** Generated as an empty interface when the app declares no binding adapters. */
interface DataBindingComponent
