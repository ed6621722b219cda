// A canvas that shows the game: it passes paint and key events to its engine.
interface GameScreen {
	void setEngine(LevelCanvas engine);
}
