/*
 * Extension functions on the Kotlin compiler's LookupTracker that record name lookups for
 * incremental compilation, in class scopes or package scopes. The two functions that record return
 * early for the DO_NOTHING tracker and for lookups without a location. They fetch a position only
 * when the tracker asks for one, then pass the file path, position, scope name, scope kind and
 * looked-up name to record. The package-descriptor variant hands its names, as strings, to
 * recordLookup.
 */
package lookup

import org.jetbrains.kotlin.incremental.components.LookupLocation
import org.jetbrains.kotlin.incremental.components.LookupTracker
import org.jetbrains.kotlin.incremental.components.Position
import org.jetbrains.kotlin.incremental.components.ScopeKind

import org.jetbrains.kotlin.name.Name

import org.jetbrains.kotlin.resolve.DescriptorUtils

import org.jetbrains.kotlin.descriptors.ClassDescriptor
import org.jetbrains.kotlin.descriptors.PackageFragmentDescriptor

public fun LookupTracker.recordClassifierLookup(from: LookupLocation, scopeOwner: ClassDescriptor, name: Name) {
    // The identity check skips computing the fully qualified name when tracking is off.
    if (this === LookupTracker.DO_NOTHING) return
    val scopeSource = (from.location ?: return)

    // When the tracker does not need positions, NO_POSITION is passed and the source position is
    // never read.
    val scopePosition = if (requiresPosition) (scopeSource.position) else Position.NO_POSITION
    val filePath = scopeSource.filePath

    val scopeFqName = (DescriptorUtils.getFqName(scopeOwner).asString())
    val scopeKind = (ScopeKind.CLASSIFIER)
    val localName = (name.asString())

    record(filePath, scopePosition, scopeFqName, scopeKind, localName)
}
public fun LookupTracker.recordPackageMemberLookup(from: LookupLocation, scopeOwner: PackageFragmentDescriptor, name: Name) {
    recordLookup(
        from,
        scopeOwner.fqName.asString(),
        name.asString()
    )
}
public fun LookupTracker.recordLookup(from: LookupLocation, packageFqName: String, name: String) {
    if (this === LookupTracker.DO_NOTHING) return
    val scopeSource = (from.location ?: return)
    val scopePosition = if (requiresPosition) (scopeSource.position) else Position.NO_POSITION

    val scopeFqName = packageFqName
    val scopeKind = (ScopeKind.PACKAGE)
    val localName = name

    record(scopeSource.filePath, scopePosition, scopeFqName, scopeKind, localName)
}
