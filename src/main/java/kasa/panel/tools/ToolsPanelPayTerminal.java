/*
 * Builds a tools panel of terminal submenu buttons, each wired in jbInit to a private handler that
 * delegates to a TerminalUtilities operation. The constructor runs jbInit once to attach
 * listeners, hit keys and one shared icon to all twelve buttons, while setVisible decides which
 * ten of them appear each time the panel is shown. Two slots depend on TerminalUtilities checks:
 * jLastTransaction can take jPlatbaSekov's place and jActualize can take jTestAvas's. Only the two
 * report handlers check a Pokladnik right and ask for confirmation before calling the terminal.
 */
package kasa.panel.tools;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import kasa.KasaShare;
import kasa.Pokladnik;
import kasa.TerminalUtilities;
import kasa.library.Nat;
import kasa.swing.Icons;
import kasa.swing.TngSwing;
import kasa.swing.button.ToolsButtonSubmenu;

public class ToolsPanelPayTerminal extends ToolsPanel
{
    /**
     * All twelve buttons are created once with labels from Nat.x and reused on every showing;
     * setVisible only changes which are attached, so the listeners and keys set in jbInit persist.
     */
    private final ToolsButtonSubmenu jReportDX = new ToolsButtonSubmenu(Nat.x("Prehľadová uzávierka terminálu"));
    private final ToolsButtonSubmenu jReportDZ = new ToolsButtonSubmenu(Nat.x("Denná uzávierka terminálu"));
    private final ToolsButtonSubmenu jPlatbaSekov = new ToolsButtonSubmenu(Nat.x("Úhrada poštovej poukážky"));
    private final ToolsButtonSubmenu jDobitieMobilov = new ToolsButtonSubmenu(Nat.x("Dobitie mobilov"));
    private final ToolsButtonSubmenu jVratenieNaKartu = new ToolsButtonSubmenu(Nat.x("Vrátenie sumy na bankovú kartu"));
    private final ToolsButtonSubmenu jTerminalInfo = new ToolsButtonSubmenu(Nat.x("Informácie o terminále"));
    private final ToolsButtonSubmenu jTlacPoslednu = new ToolsButtonSubmenu(Nat.x("Tlač poslednej potvrdenky"));
    private final ToolsButtonSubmenu jPotvrdenky = new ToolsButtonSubmenu(Nat.x("Prezeranie a tlač potvrdeniek"));
    private final ToolsButtonSubmenu jTestCentrala = new ToolsButtonSubmenu(Nat.x("Test pripojenia autorizačného centra"));
    private final ToolsButtonSubmenu jTestAvas = new ToolsButtonSubmenu(Nat.x("Test pripojenia služby AVAS"));
    private final ToolsButtonSubmenu jLastTransaction = new ToolsButtonSubmenu(Nat.x("Stav poslednej transakcie"));
    private final ToolsButtonSubmenu jActualize = new ToolsButtonSubmenu(Nat.x("Aktualizácia terminálu"));

    public ToolsPanelPayTerminal()
    {
        // Any failure during setup, including throwables that are not Exceptions, is shown through
        // TngSwing instead of propagating, so the panel is still constructed, possibly with some
        // buttons lacking listeners, keys or icons.
        try
        {
            jbInit();
        }
        catch (Throwable ex)
        {
            TngSwing.exceptionShow(ex);
        }
    }

    private void jbInit() throws Exception
    {
        // The fixed size is set before any button is added.
        this.setSize(new Dimension(824, 464));

        // Each listener ignores its event and calls a no-argument handler, so the handlers never
        // see which source or modifiers triggered them.
        jReportDX.addActionListener(e -> jReportDX_actionPerformed());
        jReportDZ.addActionListener(e -> jReportDZ_actionPerformed());
        jPlatbaSekov.addActionListener(e -> jPlatbaSekov_actionPerformed());
        jDobitieMobilov.addActionListener(e -> jDobitieMobilov_actionPerformed());
        jVratenieNaKartu.addActionListener(e -> jVratenieNaKartu_actionPerformed());
        jTerminalInfo.addActionListener(e -> jTerminalInfo_actionPerformed());
        jTlacPoslednu.addActionListener(e -> jTlacPoslednu_actionPerformed());
        jPotvrdenky.addActionListener(e -> jPotvrdenky_actionPerformed());
        jTestCentrala.addActionListener(e -> jTestCentrala_actionPerformed());
        jTestAvas.addActionListener(e -> jTestAvas_actionPerformed());
        jLastTransaction.addActionListener(e -> jLastTransaction_actionPerformed());
        jActualize.addActionListener(e -> jActualize_actionPerformed());

        jReportDX.setHitKey(KeyEvent.VK_A);
        jReportDZ.setHitKey(KeyEvent.VK_B);
        jPlatbaSekov.setHitKey(KeyEvent.VK_C);
        jDobitieMobilov.setHitKey(KeyEvent.VK_D);
        jVratenieNaKartu.setHitKey(KeyEvent.VK_E);
        jTerminalInfo.setHitKey(KeyEvent.VK_F);
        jTlacPoslednu.setHitKey(KeyEvent.VK_G);
        jPotvrdenky.setHitKey(KeyEvent.VK_H);
        jTestCentrala.setHitKey(KeyEvent.VK_I);
        jTestAvas.setHitKey(KeyEvent.VK_J);
        // VK_C and VK_J repeat earlier keys: jLastTransaction shares the third slot with
        // jPlatbaSekov and jActualize shares the tenth with jTestAvas, and setVisible adds only
        // one of each pair, so the letters stay distinct among the shown buttons.
        jLastTransaction.setHitKey(KeyEvent.VK_C);
        jActualize.setHitKey(KeyEvent.VK_J);

        jReportDX.setIcon(Icons.getIcon("submenu_terminal.png"));
        jReportDZ.setIcon(Icons.getIcon("submenu_terminal.png"));
        jPlatbaSekov.setIcon(Icons.getIcon("submenu_terminal.png"));
        jDobitieMobilov.setIcon(Icons.getIcon("submenu_terminal.png"));
        jVratenieNaKartu.setIcon(Icons.getIcon("submenu_terminal.png"));
        jTerminalInfo.setIcon(Icons.getIcon("submenu_terminal.png"));
        jTlacPoslednu.setIcon(Icons.getIcon("submenu_terminal.png"));
        jPotvrdenky.setIcon(Icons.getIcon("submenu_terminal.png"));
        jTestCentrala.setIcon(Icons.getIcon("submenu_terminal.png"));
        jTestAvas.setIcon(Icons.getIcon("submenu_terminal.png"));
        jLastTransaction.setIcon(Icons.getIcon("submenu_terminal.png"));
        jActualize.setIcon(Icons.getIcon("submenu_terminal.png"));
    }

    @Override
    public void setVisible(boolean b)
    {
        // The button set is rebuilt only when showing; hiding leaves the current children in
        // place.
        if (b)
        {
            // Both checks are read anew on every showing, so a changed answer from
            // TerminalUtilities takes effect the next time the panel opens.
            boolean actualize = TerminalUtilities.canActualize();
            boolean lastTransaction = TerminalUtilities.canLastTransaction();

            // Starting from an empty panel makes the add calls below define the display order
            // every time, with no leftover buttons from an earlier showing.
            this.removeAll();

            add(jReportDX);
            add(jReportDZ);
            // Example: when canLastTransaction returns true, the third slot holds jLastTransaction
            // and jPlatbaSekov is not attached, so payCheque cannot be reached from this panel
            // until a showing where the check is false.
            add(lastTransaction ? jLastTransaction : jPlatbaSekov);
            add(jDobitieMobilov);
            add(jVratenieNaKartu);
            add(jTerminalInfo);
            add(jTlacPoslednu);
            add(jPotvrdenky);
            add(jTestCentrala);
            add(actualize ? jActualize : jTestAvas);
        }
        // The superclass call comes after the rebuild, so the panel becomes visible with its final
        // children.
        super.setVisible(b);
    }

    private void jReportDX_actionPerformed()
    {
        // The right is checked before the question is asked, so a user without it never sees the
        // dialog; a false result from either step returns without calling the terminal.
        if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_X))
        {
            return;
        }

        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vykonať prehľadovú uzávierku terminálu?")))
        {
            return;
        }

        TerminalUtilities.reportDX();
    }

    /**
     * Same two-step guard as jReportDX_actionPerformed, but with the PRAVO_UZAV_DZ right and its
     * own question.
     */
    private void jReportDZ_actionPerformed()
    {
        if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_DZ))
        {
            return;
        }

        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vykonať dennú uzávierku terminálu?")))
        {
            return;
        }

        TerminalUtilities.reportDZ();
    }

    /**
     * This and the handlers below delegate straight to TerminalUtilities, with no right check or
     * confirmation in this class.
     */
    private void jPlatbaSekov_actionPerformed()
    {
        TerminalUtilities.payCheque();
    }

    private void jDobitieMobilov_actionPerformed()
    {
        TerminalUtilities.topMobile();
    }

    private void jVratenieNaKartu_actionPerformed()
    {
        TerminalUtilities.refundCard();
    }

    private void jTlacPoslednu_actionPerformed()
    {
        TerminalUtilities.printLastDocument();
    }

    private void jPotvrdenky_actionPerformed()
    {
        TerminalUtilities.viewDocuments();
    }

    private void jTestCentrala_actionPerformed()
    {
        TerminalUtilities.testLinkAC();
    }

    private void jTestAvas_actionPerformed()
    {
        TerminalUtilities.testLinkAVAS();
    }

    private void jActualize_actionPerformed()
    {
        TerminalUtilities.actualize();
    }

    private void jLastTransaction_actionPerformed()
    {
        TerminalUtilities.lastTransaction();
    }

    private void jTerminalInfo_actionPerformed()
    {
        TerminalUtilities.showInfo();
    }
}
