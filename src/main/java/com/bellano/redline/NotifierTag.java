package com.bellano.redline;

/**
 * Has no members; it appears only as the type of the unread second constructor parameter of
 * LayerNotifier.
 */
class NotifierTag
{
}
