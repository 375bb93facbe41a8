<?xml version="1.0" encoding="UTF-8"?>
<!-- Reports > OB Difference: the difference OBDifferenceBuilder writes (OBDEFINITION, a section per
     object, each compared property with Label, Value1, Value2 and Status) as an HTML table per section. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/OBDEFINITION">
    <html>
      <body>
        <xsl:for-each select="*">
          <h3><xsl:value-of select="name()"/></h3>
          <table border="1">
            <tr><th>Property</th><th>First</th><th>Second</th><th>Status</th></tr>
            <xsl:for-each select=".//*[Status]">
              <tr class="{Status}">
                <td><xsl:value-of select="Label"/></td>
                <td><xsl:value-of select="Value1"/></td>
                <td><xsl:value-of select="Value2"/></td>
                <td><xsl:value-of select="Status"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
