package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A property of a bean as it is written: its member, metadata and inclusion rule; its JSON name
 * (the wrapper name) is the member's name.
 */
public final class PropertyDefinition
{
    private final MemberInfo member;
    private final PropertyMetadata metadata;
    private final JsonInclude.Value inclusion;

    public PropertyDefinition(MemberInfo member, PropertyMetadata metadata, JsonInclude.Value inclusion)
    {
        this.member = member;
        this.metadata = metadata;
        this.inclusion = inclusion;
    }

    public MemberInfo getMember()
    {
        return member;
    }

    public TypeDescriptor getType()
    {
        return member.getType();
    }

    public PropertyMetadata getMetadata()
    {
        return metadata;
    }

    public String getWrapperName()
    {
        return member.getName();
    }

    public JsonInclude.Value getInclusion()
    {
        return inclusion;
    }
}
