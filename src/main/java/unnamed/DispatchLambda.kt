/*
 * Runs one of many small zero-argument actions, chosen by the integer kind, on the payload
 * supplied at construction. Each branch casts payload to the type it expects, so a kind paired
 * with the wrong payload fails with ClassCastException only when invoke runs. Some branches
 * perform a side effect and return Unit. Others compute and return a value, such as a directory, a
 * descriptor, a pixel dimension or a stored string. Nothing is cached, so every invoke repeats its
 * work, including directory creation, file registration and event emission.
 */
package unnamed

import android.content.SharedPreferences
import com.usercentrics.sdk.UpdatedConsentPayload
import com.usercentrics.sdk.mediation.data.MediationResultPayload
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFStack
import com.usercentrics.sdk.ui.components.UCTextView
import com.pribeto.zombiesettlersv2.R
import java.io.File
import java.net.HttpURLConnection
import kotlin.collections.CollectionsKt
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Only kind decides how payload is cast and used, so the two must always be built as a matching
 * pair.
 */
class DispatchLambda(
    val payload: Any?,
    val kind: Int
) : BaseLambda(0), Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val file: File = payload as File
                val child = File(file, "usercentrics")
                // The result of mkdirs is ignored, so the child File is returned whether it was
                // just created, already existed or could not be made.
                child.mkdirs()
                child
            }
            1 -> {
                val connection: HttpURLConnection = payload as HttpURLConnection
                connection.disconnect()
                Unit
            }
            2 -> {
                val fn: UiAction = payload as UiAction
                fn.invoke()
                Unit
            }
            3 -> {
                val fn: UiCallback = payload as UiCallback
                fn.invoke()
                Unit
            }
            4 -> {
                val holder: ValueHolder = payload as ValueHolder
                holder.state.value
            }
            5 -> {
                val receiver: OpenPolymorphicSerializer = payload as OpenPolymorphicSerializer
                val kind = PolymorphicOpenKind.INSTANCE
                val annotations: Array<SerialDescriptor> = emptyArray()
                val builder = IndexedLambda(receiver, 12)
                // The polymorphic descriptor is built with an empty annotations array and a
                // builder bound to the receiver. It is then wrapped, together with the receiver's
                // baseClass, in a ContextualDescriptor.
                val descriptor = DescriptorFactory.build("kotlinx.serialization.Polymorphic", kind, annotations, builder)
                val baseClass = receiver.baseClass
                ContextualDescriptor(descriptor, baseClass)
            }
            6 -> {
                val owner: ProviderOwner = payload as ProviderOwner
                val provider = owner.provider
                provider.get()
            }
            7 -> {
                val param: ConvertibleValue = payload as ConvertibleValue
                Converters.convert(param)
            }
            8 -> {
                val h: BuiltDescriptor = payload as BuiltDescriptor
                DescriptorHashing.hashCodeImpl(h, h.typeParameterDescriptors)
            }
            9 -> {
                val list = payload as ArrayList<*>
                // Only the first element is read, and an empty list throws
                // IndexOutOfBoundsException here.
                val first: Any = list[0]
                (first as ClassifiedType).classifier
            }
            10 -> {
                val dataStore: FileBackedStore = payload as FileBackedStore
                // produceFile is called outside the lock, so only the bookkeeping of paths is
                // serialized.
                val file = dataStore.produceFile.invoke() as File
                val absPath = file.absolutePath
                // Registration is keyed by absolute path under the shared lock. The first store
                // for a path adds it and gets the File back. A second store producing the same
                // path throws IllegalStateException and is not registered.
                synchronized(FileBackedStore.ACTIVE_FILES_LOCK) {
                    val active = FileBackedStore.ACTIVE_FILES
                    if (!active.contains(absPath)) {
                        active.add(absPath)
                    } else {
                        val msg = "There are multiple DataStores active for the same file: $file." +
                                " You should either maintain your DataStore as a singleton" +
                                " or confirm that there is no two DataStore's active on" +
                                " the same file (by confirming that the scope is" +
                                " cancelled)."
                        throw IllegalStateException(msg.toString())
                    }
                    file
                }
            }
            11 -> {
                val data: TCFData = (payload as TcfStateHolder).tcfData
                val comparator = IndexedComparator(16)
                // Stacks come from CollectionsKt.N applied to IndexedComparator(16) and data.e.
                // Each is paired with a flag built from the data.b and data.c entries whose c
                // appears in the stack's d or e list.
                val template = CollectionsKt.N(comparator, data.e) as List<TCFStack>
                val result = ArrayList<StackEntry>()
                for (stack in template) {
                    val selectedPurposes: List<TCFPurpose> = data.b.filter { it.c in stack.d }
                    val selectedFeatures: List<TCFSpecialFeature> = data.c.filter { it.c in stack.e }
                    // A stack counts as enabled when any of its purposes or special features is
                    val isSensitive = selectedPurposes.any { p -> p.e == true } ||
                            selectedFeatures.any { f -> f.e == true }
                    // A stack with no matching entries gets false, because any on an empty list is
                    // false.
                    result.add(StackEntry(isSensitive, stack))
                }
                CollectionsKt.S(result)
            }
            12 -> {
                // The popup margin is returned as an Int pixel offset. Kind 13 instead converts a
                // float dimension with toInt, which truncates toward zero, so 12.7 becomes 12.
                val view: FirstLayerPopupView = payload as FirstLayerPopupView
                (view.resources.getDimensionPixelOffset(R.dimen.ucFirstLayerPopupMargin))
            }
            13 -> {
                val holder: CardContainerView = payload as CardContainerView
                holder.context.resources.getDimension(R.dimen.ucCardVerticalMargin).toInt()
            }
            14 -> {
                val c: LazyStateOwner = payload as LazyStateOwner
                // lazyState is cast to LazyValue and its value to StateValue, and resolve runs on
                // every invoke. Kind 17 does the same for LazyStateHolder.
                val source = (c.lazyState as LazyValue).value
                (source as StateValue).resolve()
            }
            15 -> {
                val holder: FirstLayerCardsView = payload as FirstLayerCardsView
                (holder.resources.getDimensionPixelOffset(R.dimen.ucFirstLayerCardsVerticalMargin))
            }
            16 -> {
                val ucView: LinkView = payload as LinkView
                ucView.findViewById<UCTextView>(R.id.ucLinkText)
            }
            17 -> {
                val holder: LazyStateHolder = payload as LazyStateHolder
                val choice = (holder.lazyState as LazyValue).value
                (choice as StateValue).resolve()
            }
            18 -> {
                val repo: UiVariantProvider = payload as UiVariantProvider
                val storage = repo.settings.storage
                val preferences: SharedPreferences = storage.preferences
                var orNull: UiVariant? = null
                // A stored ui_variant is consumed at most once. When toEnumName yields a name, the
                // key is removed before parsing, and UiVariant.valueOf throws
                // IllegalArgumentException if no constant matches.
                val stored: String? = preferences.getString("ui_variant", null)
                if (stored != null) {
                    val variantName: String? = StringUtils.toEnumName(stored)
                    if (variantName != null) {
                        storage.remove("ui_variant")
                        orNull = UiVariant.valueOf(variantName)
                    }
                }
                val state: String? = orNull?.name
                // A missing key, a value toEnumName rejects, or an already consumed value all give
                // "predefined". A value that maps to a constant gives that constant's name.
                val result: String = state ?: "predefined"
                result
            }
            19 -> {
                // Kinds 19 and 21 and the fallback differ only in the channel they emit to and the
                // payload type they cast to.
                EventChannels.mediationResult.emit((payload as MediationResultPayload))
                Unit
            }
            20 -> {
                val cb: DeferredAction = payload as DeferredAction
                cb.invoke()
                Unit
            }
            21 -> {
                EventChannels.eventPayload.emit((payload as EventPayload))
                Unit
            }
            else -> {
                // Any kind outside 0 to 21 lands here, so an unknown kind whose payload is not an
                // UpdatedConsentPayload fails with ClassCastException.
                EventChannels.updatedConsent.emit((payload as UpdatedConsentPayload))
                Unit
            }
        }
    }
}
