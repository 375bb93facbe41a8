<?xml version="1.0" encoding="UTF-8"?>
<!-- A run's default readme from its instrument package's readme/readme.xsd: each field of the schema's Readme
     element, holding its label (the fixed value of its Labels element) and an empty Data element for the answer. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:xs="http://www.w3.org/2001/XMLSchema" exclude-result-prefixes="xs">
    <xsl:template match="/">
        <Readme>
            <xsl:for-each select="xs:schema/xs:element[@name='Readme']/xs:complexType/xs:sequence/xs:element">
                <xsl:element name="{@name}">
                    <Label><xsl:value-of select=".//xs:element[@name='Labels']/@fixed"/></Label>
                    <Data/>
                </xsl:element>
            </xsl:for-each>
        </Readme>
    </xsl:template>
</xsl:stylesheet>
